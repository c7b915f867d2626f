/*
 * A cross-axis alignment that hands positioning to a horizontal alignment, and compares and hashes
 * by that alignment.
 */
package unnamed;

public final class HorizontalCrossAxisAlignment extends CrossAxisAlignment {
    public final ComposeScope horizontal;

    public HorizontalCrossAxisAlignment(ComposeScope horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    public final int place(int arg1, int arg2, Environment2 arg3) {
        // The arguments go to align in swapped order: arg2 first, then arg1.
        return this.horizontal.align(arg2, arg1, arg3);
    }

    @Override
    public final boolean equals(Object arg5) {
        if (this == (arg5)) {
            return true;
        }
        if (!(arg5 instanceof HorizontalCrossAxisAlignment)) {
            return false;
        }
        // Equality rests solely on the wrapped horizontal alignment.
        if (!Objects2.areEqual(this.horizontal, ((HorizontalCrossAxisAlignment)arg5).horizontal)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash uses only the horizontal alignment's bias.
        return Float.hashCode(this.horizontal.bias);
    }

    @Override
    public final String toString() {
        return "HorizontalCrossAxisAlignment(horizontal=" + this.horizontal + ")";
    }
}
