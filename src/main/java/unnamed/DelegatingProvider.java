/*
 * Map-style view that forwards every lookup to the wrapped getter and reports that same getter as
 * both its source and its delegate view.
 */
package unnamed;

public final class DelegatingProvider extends MapBase implements Viewable {
    public final LazyPropertyGetter delegate;

    public DelegatingProvider(LazyPropertyGetter lazyPropertyGetter) {
        this.delegate = lazyPropertyGetter;
    }

    @Override
    public final PropertyRef getSource() {
        return delegate;
    }

    @Override
    public final Object lookup(Object key) {
        return delegate.get(key);
    }

    @Override
    public final PropertyReferenceBase getDelegateView() {
        return this.delegate;
    }
}
