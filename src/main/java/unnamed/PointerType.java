/*
 * A fixed set of three named pointer kinds, each built with a name and the number 1, 2 or 3 in
 * VALUES order.
 */
package unnamed;

public final class PointerType extends EnumBase {
    public static final PointerType[] VALUES = {
        new PointerType("notouch", 1), new PointerType("stylus", 2), new PointerType("finger", 3)
    };

    public PointerType(final String s, final int n) {
        super(s, n);
    }
}
