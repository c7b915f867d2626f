/*
 * Property accessor that reads and writes the int field a of e33 objects, shared through the
 * single FLAGS instance.
 */
package unnamed;

public final class FlagsProperty2 extends hr3 {

    public static final FlagsProperty2 FLAGS = new FlagsProperty2(e33.class, "flags", "getFlags$kotlin_metadata()I", 0);

    public FlagsProperty2(Class cls, String str, String str2, int i) {
        super(cls, str, str2, i);
    }

    @Override
    public final Object get(Object obj) {
        return Integer.valueOf(((e33) obj).a);
    }

    /**
     * Accepts any Number and narrows it to int, truncating any fraction.
     */
    @Override
    public final void E(Object obj, Object obj2) {
        ((e33) obj).a = ((Number) obj2).intValue();
    }
}
