/*
 * Reads one bit of an int as a Boolean: with shift 3, the value 8 gives true and 7 gives false.
 */
package unnamed;

public final class BitMaskPredicate extends FlagField {
    @Override
    public final Boolean get(int i) {
        return Boolean.valueOf(((1 << this.shift) & i) != 0);
    }

    public BitMaskPredicate(int i, int i1, int i2, byte b) {
        super(i, i1, i2, b);
    }
}
