/*
 * Exposes a Descriptor's int flags field as a property: get boxes the value, and set accepts any
 * Number through intValue. For example, a Long 5L is stored as 5, and larger values are truncated
 * to int.
 */
package unnamed;

public final class FlagsProperty3 extends PropertyReference {
    public static final FlagsProperty3 FLAGS = new FlagsProperty3(Descriptor.class, "flags", "getFlags$kotlin_metadata()I", 0);

    @Override
    public final void set(Object obj, Object value) {
        Descriptor descriptor = (Descriptor) obj;
        int intValue = ((Number) value).intValue();
        descriptor.flags = intValue;
    }

    @Override
    public final Object get(Object obj) {
        return Integer.valueOf(((Descriptor) obj).flags);
    }

    public FlagsProperty3(Class klass, String str, String str2, int i) {
        super(klass, str, str2, i);
    }
}
