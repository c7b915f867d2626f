/*
 * Serializes int arrays through ArraySerializer using an IntBuilder as the mutable form: toBuilder
 * wraps an existing IntArrayValue, and readElement appends each decoded int to the builder.
 */
package unnamed;

public final class IntArraySerializer extends ArraySerializer {
    public static final IntArraySerializer INSTANCE = new IntArraySerializer(IntDescriptors.INSTANCE);

    public IntArraySerializer(ElementSerializer elementSerializer) {
        super(elementSerializer);
    }

    /**
     * Counter.increment is called before the write, and the value lands at the old size, which
     * then grows by one.
     */
    @Override
    public final void readElement(ElementDecoder decoder, int index, Object builder) {
        IntBuilder intBuilder = (IntBuilder) builder;
        int value = decoder.decode(this.descriptor, index).readInt();
        Counter.increment(intBuilder);
        intBuilder.data[intBuilder.size++] = value;
    }

    /**
     * The builder takes over the value's array itself rather than a copy, with size equal to its
     * length, before reserve(10) is applied.
     */
    @Override
    public final Object toBuilder(Object value) {
        int[] values = ((IntArrayValue) value).values;
        IntBuilder builder = new IntBuilder();
        builder.data = values;
        builder.size = values.length;
        builder.reserve(10);
        return builder;
    }

    /**
     * Returns an IntArrayValue backed by a zero-length array.
     */
    @Override
    public final Object emptyBuilder() {
        int[] values = new int[0];
        return new IntArrayValue(values);
    }
}
