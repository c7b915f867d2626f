/*
 * Function-reference object for MathUtils.min over two ints, shared through INSTANCE.
 */
package unnamed;

public final class MinFunction2 extends FunctionReferenceBase implements Continuation3 {
    public static final MinFunction2 INSTANCE = new MinFunction2(2, MathUtils.class, "min", "min(II)I", 1);

    @Override
    public final Object min2(Object obj, Object obj2) {
        // Both arguments are narrowed with intValue before comparing.
        return Integer.valueOf(Math.min(((Number) obj).intValue(), ((Number) obj2).intValue()));
    }

    public MinFunction2(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
