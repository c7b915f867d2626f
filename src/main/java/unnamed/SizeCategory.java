/*
 * Fixed set of four size categories, small through xlarge, each pairing its text value with an
 * ordinal from 1 to 4.
 */
package unnamed;

public final class SizeCategory extends EnumBase {
    public static final SizeCategory[] VALUES = new SizeCategory[]{
        new SizeCategory("small", 1),
        new SizeCategory("normal", 2),
        new SizeCategory("large", 3),
        new SizeCategory("xlarge", 4)
    };

    public SizeCategory(final String value, final int ordinal) {
        super(value, ordinal);
    }
}
