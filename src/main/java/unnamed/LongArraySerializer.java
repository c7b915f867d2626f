/*
 * Serializer for long arrays: empty gives a zero-length array value, toBuilder turns a value into
 * a growable builder, and readElement appends each decoded long to that builder.
 */
package unnamed;

public final class LongArraySerializer extends BaseSerializer {
   public static final LongArraySerializer INSTANCE = new LongArraySerializer(LongArrayDefaults.INSTANCE);

   @Override
   public final void readElement(ReaderContext reader, int i, Object o) {
      LongArrayBuilder l = (LongArrayBuilder)o;
      l.getClass();
      long value = reader.readField(this.elementType, i).readLong();
      Counter.increment(l);
      l.values[l.size++] = value;
   }

   @Override
   public final Object toBuilder(Object l) {
      long[] u = ((LongArrayValue)l).values;
      LongArrayBuilder l1 = new LongArrayBuilder();
      // The builder starts from the value's own array, with size set to its full length.
      l1.values = u;
      l1.size = u.length;
      l1.ensureCapacity(10);
      return l1;
   }

   @Override
   public final Object empty() {
      long[] values = new long[0];
      LongArrayValue value = new LongArrayValue(values);
      return value;
   }

   public LongArraySerializer(Resolver2 w) {
      super(w);
   }
}
