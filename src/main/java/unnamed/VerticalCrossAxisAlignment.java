/*
 * Cross-axis alignment whose offset always comes out as zero. Equality and hashing treat every
 * instance as the same value.
 */
package unnamed;

public final class VerticalCrossAxisAlignment extends CrossAlignment
{

    @Override
    public final int align(int size, final int space, final Environment2 layoutDirection) {
        // The factor 1 + -1 is zero, so every input gives 0. For example, size 10 and space 4 give
        // round(0 × 3) = 0.
        return Math.round((1.0f + -1.0f) * ((size - space) / 2.0f));
    }

    @Override
    public final boolean equals(final Object other) {
        // Distinct instances of this class are treated as equal, which matches hashCode returning
        // one constant.
        if (this != other) {
            if (other instanceof VerticalCrossAxisAlignment) {
                final Reducer vertical = Alignments.vertical;
                if (vertical.equals(vertical)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(-1.0f);
    }

    @Override
    public final String toString() {
        return "VerticalCrossAxisAlignment(vertical=" + Alignments.vertical + ")";
    }
}
