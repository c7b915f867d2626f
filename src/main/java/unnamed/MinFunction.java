/*
 * Exposes the integer minimum as a two-argument function object, shared through the MIN instance.
 */
package unnamed;

public final class MinFunction extends FunctionRef implements BinaryFunction {
    public static final MinFunction MIN = new MinFunction(2, MathUtils.class, "min", "min(II)I", 1);

    @Override
    public final Object apply(Object value1, Object value2) {
        // intValue truncates inputs, so 2.9 and 3 compare as 2 and 3.
        int i = ((Number) value1).intValue();
        int i2 = ((Number) value2).intValue();
        return Math.min(i, i2);
    }

    public MinFunction(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
