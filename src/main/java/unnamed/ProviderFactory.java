/*
 * Supplier that, for kind 0, wraps its source in a new SourceView on each get. For every other
 * kind it returns whatever the source's build method produces.
 */
package unnamed;

public final class ProviderFactory implements Supplier2 {
    public final int kind;
    public final ProviderSource source;

    public ProviderFactory(ProviderSource providerSource, int kind) {
        this.kind = kind;
        this.source = providerSource;
    }

    @Override
    public final Object get() {
        int version = this.kind;
        ProviderSource data = this.source;
        switch (version) {
            case 0:
                return new SourceView(data);
            default:
                return data.build();
        }
    }
}
