/*
 * Resolves a constant to an UnsignedShort using one shared primitive descriptor for
 * "kotlin.UShort" of kind SHORT, created once with the singleton INSTANCE.
 */
package unnamed;

public final class UShortSerializer implements Resolver2 {
    public static final UShortSerializer INSTANCE;
    public static final PrimitiveDescriptor descriptor;

    static {
        UShortSerializer serializer = new UShortSerializer();
        INSTANCE = serializer;
        descriptor = ArraysKt2.createPrimitiveDescriptor("kotlin.UShort", PrimitiveKinds.SHORT);
    }

    @Override
    public final Object resolve(ConstantValue constantValue) {
        // The constant is converted against the shared descriptor, read as a short and wrapped
        // unsigned.
        return new UnsignedShort(constantValue.convert(descriptor).asShort());
    }

    @Override
    public final ElementDescriptor getContext() {
        return descriptor;
    }
}
