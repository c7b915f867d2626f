/*
 * Extends the built-ins with a customizer that is created lazily on first use. That one customizer
 * serves as both the declaration filter and the class parts provider. The loader also adds one
 * extra class descriptor factory to those of the superclass.
 */
package unnamed;

public final class JvmBuiltInsLoader extends BuiltIns {
    static final PropertyDescriptor[] $$delegatedProperties = {new Source3(JvmBuiltInsLoader.class, "customizer", "getCustomizer()Lorg/jetbrains/kotlin/builtins/jvm/JvmBuiltInsCustomizer;", 0)};
    public CustomizerSettings settings;
    public final LazyValue customizer;

    public JvmBuiltInsLoader(TypeToken2 typeToken2) {
        super(typeToken2);
        // The initializer captures this loader and the type token, so the customizer is built only
        // when getCustomizer first reads the lazy value.
        Callback4 initializer = new Callback4(11, this, typeToken2, false);
        this.customizer = new LazyValue(typeToken2, initializer);
    }

    public final Diagnostics getCustomizer() {
        return (Diagnostics) ByteWriter.getValue(this.customizer, $$delegatedProperties[0]);
    }

    @Override
    public final DeclarationFilter getDeclarationFilter() {
        return getCustomizer();
    }

    @Override
    public final Iterable getClassDescriptorFactories() {
        Iterable m = super.getClassDescriptorFactories();
        Object obj = BuiltInClassFactory.$$delegatedProperties;
        ModuleScope module = getModule();
        module.getClass();
        // The returned collection holds the superclass factories followed by a BuiltInClassFactory
        // bound to this storage and module.
        return CollectionUtils.plus(m, new BuiltInClassFactory(this.storage, module));
    }

    @Override
    public final ClassPartsProvider getClassPartsProvider() {
        return getCustomizer();
    }
}
