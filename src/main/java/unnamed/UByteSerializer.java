/*
 * Singleton serializer that converts a constant through its primitive descriptor, reads it as a
 * byte and wraps it in UnsignedByte. getContext returns that same shared descriptor.
 */
package unnamed;

/**
 * Serializer for unsigned bytes.
 */
final class UnsignedByteSerializer implements GenericSerializer {
    public static final UnsignedByteSerializer INSTANCE = new UnsignedByteSerializer();
    public static final PrimitiveDescriptor context = DescriptorFactory.primitive("kotlin.UByte", ByteKind.INSTANCE);

    @Override
    public final Object resolve(ConstantValue b) {
        byte value = b.convert(UnsignedByteSerializer.context).asByte();
        return new UnsignedByte(value);
    }

    @Override
    public final TypeDescriptor getContext() {
        return context;
    }
}
