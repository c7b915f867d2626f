/*
 * RegisterFormat built from the caller's value plus the fixed arguments 12 and false, and it
 * always reports the DEFAULT kind.
 */
package unnamed;

public final class FixedWidthEncoder extends RegisterFormat {
    @Override 
    public final FormatKind getKind() {
        return FormatKind.DEFAULT;
    }

    public FixedWidthEncoder(int i) {
        super(i, 12, false);
    }
}
