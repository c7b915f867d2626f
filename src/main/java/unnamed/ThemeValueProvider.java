/*
 * PendingTask that on each c() call asks ig5.k.a for a value, keyed by provider.u when kind is 0
 * and by provider.v for any other kind.
 */
package unnamed;

public final class ThemeValueProvider implements PendingTask {
    public final int kind;
    public final ac4 provider;

    public ThemeValueProvider(ac4 provider, int kind) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override // unnamed.PendingTask
    public final Object c() {
        switch (this.kind) {
            case 0:
                return ig5.k.a(this.provider.u);
            default:
                return ig5.k.a(this.provider.v);
        }
    }
}
