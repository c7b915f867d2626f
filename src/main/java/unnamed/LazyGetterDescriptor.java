/*
 * Descriptor whose getter is produced by a GetterLambda with code 10, wrapped through
 * CommonHelpers.lazy in PUBLICATION mode. Both copy methods build a fresh descriptor for a new
 * platform source with the same module and name. A second constructor takes a name, a signature
 * and a receiver instead.
 */
package unnamed;

public final class LazyGetterDescriptor extends BasicResolver implements Descriptor {

    public final d83 delegate;

    public LazyGetterDescriptor(tz2 module, NameInfo name, xy2 panel) {
        super(module, name, panel);
        GetterLambda initializer;
        initializer = new GetterLambda(10, this);
        this.delegate = CommonHelpers.lazy(kb3.PUBLICATION, initializer);
    }

    @Override
    public final Getter getGetter() {
        // Each call reads the delegate's value and casts it to LazyGetter, so a value of any other
        // type fails the cast.
        return (LazyGetter) this.delegate.getValue();
    }

    @Override
    public final r61 withPlatform(xy2 newSource) {
        // A new instance gets its own delegate, so the copy builds its getter again rather than
        // sharing this one.
        return new LazyGetterDescriptor(this.module, this.getNameInfo(), newSource);
    }

    @Override
    public final BasicResolver withPlatformCopy(xy2 newSource) {
        return new LazyGetterDescriptor(this.module, this.getNameInfo(), newSource);
    }

    public LazyGetterDescriptor(tz2 module, String name, String signature, Object receiver) {
        super(module, name, signature, receiver);
        GetterLambda initializer;
        initializer = new GetterLambda(10, this);
        this.delegate = CommonHelpers.lazy(kb3.PUBLICATION, initializer);
    }
}
