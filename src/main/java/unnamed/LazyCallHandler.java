/*
 * Acts as a mutable property handle whose setter call is created lazily, in publication mode, by a
 * ReflectionLambda that holds this handle; both invoke and getSetter use that cached setter. Both
 * constructors set up the lazy value the same way. bindTo and copyWithDescriptor build a new
 * handle with the same container and descriptor but the given type.
 */
package unnamed;

public final class LazyCallHandler extends LazyPropertyGetter implements MutablePropertyHandle {
    public final LazyValue handler;

    public LazyCallHandler(Factory2 p, PropertyInfo p0, PropertyType p1) {
        super(p, p0, p1);

        // The parameters are null-checked only after the superclass constructor has already run.
        p.getClass();
        p0.getClass();
        p1.getClass();

        handler = LazyHelpers.lazy(
                LazyMode.PUBLICATION,
                new ReflectionLambda(11, this));
    }

    @Override
    public void invoke(Object prop, Object value) {
        ((SetterCall) this.handler.getValue()).call(prop, value);
    }

    @Override
    public CallableImpl bindTo(PropertyType type) {
        return new LazyCallHandler(container, this.getDescriptor(), type);
    }

    @Override
    public LazyPropertyGetter copyWithDescriptor(PropertyType type) {
        return new LazyCallHandler(container, this.getDescriptor(), type);
    }

    @Override
    public TextScaleConverter getSetter() {
        return (SetterCall) this.handler.getValue();
    }

    public LazyCallHandler(Factory2 p, String name, String signature, Object receiver) {
        super(p, name, signature, receiver);

        handler = LazyHelpers.lazy(
                LazyMode.PUBLICATION,
                new ReflectionLambda(11, this));
    }
}
