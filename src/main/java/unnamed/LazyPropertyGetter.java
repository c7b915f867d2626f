/*
 * A property reference whose getter is built lazily on first use. get, invoke, getGetter and
 * getAccessor all go through that one cached getter, so each reference builds its getter at most
 * once.
 */
package unnamed;

public class LazyPropertyGetter extends PropertyReferenceBase implements KProperty1 {
    /**
     * Built by OwnerSupplier kind 0 in LazyMode.PUBLICATION and cast to MapBase wherever it is
     * used.
     */
    public final LazyValue lazyGetter;

    public LazyPropertyGetter(Factory2 container, String name, String signature, Object boundReceiver) {
        super(container, name, signature, null, boundReceiver, DescriptorContext.DEFAULT);
        OwnerSupplier getterSupplier = new OwnerSupplier(this, 0);
        LazyMode lazyMode = LazyMode.PUBLICATION;
        this.lazyGetter = RouteBuilder.lazy(lazyMode, getterSupplier);
        RouteBuilder.lazy(lazyMode, new OwnerSupplier(this, 1));
    }

    public LazyPropertyGetter(Factory2 container, PropertyInfo propertyInfo, DescriptorContext descriptor) {
        super(container, propertyInfo, descriptor);
        OwnerSupplier getterSupplier = new OwnerSupplier(this, 0);
        LazyMode lazyMode = LazyMode.PUBLICATION;
        this.lazyGetter = RouteBuilder.lazy(lazyMode, getterSupplier);
        RouteBuilder.lazy(lazyMode, new OwnerSupplier(this, 1));
    }

    @Override
    public final Object get(Object obj) {
        // Calls the lazily built getter with the receiver, which builds the getter on the first
        // call.
        return ((MapBase) this.lazyGetter.getValue()).call(obj);
    }

    @Override
    public final Object invoke(Object obj) {
        return get(obj);
    }

    @Override
    public KCallableImpl withDescriptor(DescriptorContext descriptor) {
        return copyWithDescriptor(descriptor);
    }

    @Override
    public final Viewable getGetter() {
        return (MapBase) this.lazyGetter.getValue();
    }

    @Override
    public final PropertyAccessor getAccessor() {
        return (MapBase) this.lazyGetter.getValue();
    }

    public LazyPropertyGetter copyWithDescriptor(DescriptorContext descriptor) {
        // The copy keeps the owner and the callable descriptor but takes the new descriptor
        // context. It builds fresh lazy getters rather than sharing this instance's.
        return new LazyPropertyGetter(owner, getCallableDescriptor(), descriptor);
    }
}
