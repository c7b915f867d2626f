/*
 * The shared INSTANCE uses UByteSerializer for elements. toBuilder turns a value into a growable
 * ByteArrayBuilder, write appends one byte read from the source at the given index, and empty
 * yields a zero-length value.
 */
package unnamed;

// Serializer for ByteArrayValue, reading each element as a byte through the element serializer
public final class ByteArraySerializer extends Serializer {
    public static final ByteArraySerializer INSTANCE;

    public ByteArraySerializer(Resolver2 elementVisitor) {
        super(elementVisitor);
    }

    static {
        INSTANCE = new ByteArraySerializer(UByteSerializer.INSTANCE);
    }

    @Override
    public void write(TypeDescriptor source, int index, Object target) {
        ByteArrayBuilder builder = (ByteArrayBuilder) target;
        builder.getClass();
        byte value = source.elementAt(this.descriptor, index).asByte();
        Counter.increment(builder);
        builder.data[builder.size++] = value;
    }

    @Override
    public Object toBuilder(Object value) {
        byte[] archive = ((ByteArrayValue) value).bytes;
        ByteArrayBuilder builder = new ByteArrayBuilder();
        // The builder starts on the value's own array with size equal to its length, so the next
        // write lands after the existing bytes; ensureCapacity(10) runs before it is returned.
        builder.data = archive;
        builder.size = archive.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public Object empty() {
        byte[] empty = new byte[0];
        return new ByteArrayValue(empty);
    }
}
