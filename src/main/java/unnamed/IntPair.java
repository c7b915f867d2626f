/*
 * Value wrapper around a packed long that holds two ints. Static helpers add or subtract two pairs
 * half by half and format a pair as (first, second).
 */
package unnamed;

// Two ints packed into a long: the first in the high 32 bits, the second in the low 32 bits.
public final class IntPair {
    public final long packed;

    public IntPair(long j) {
        this.packed = j;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof IntPair) && this.packed == ((IntPair) obj).packed;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packed);
    }

    @Override
    public final String toString() {
        return format(this.packed);
    }

    public static final boolean areEqual(long j, long j2) {
        return j == j2;
    }

    public static final long add(long j, long j2) {
        // Each half is added as an int, so overflow wraps inside that half without carrying into
        // the other; for example (1, -1) plus (0, 1) gives (1, 0).
        return (long) ((int) (j >> 32) + (int) (j2 >> 32)) << 32
                | (int) (j & 0xffffffffL) + (int) (j2 & 0xffffffffL) & 0xffffffffL;
    }

    public static final long subtract(long j, long j2) {
        return (long) ((int) (j >> 32) - (int) (j2 >> 32)) << 32
                | (int) (j & 0xffffffffL) - (int) (j2 & 0xffffffffL) & 0xffffffffL;
    }

    public static String format(long j) {
        return HashUtil2.appendLast(new StringBuilder("(").append((int) (j >> 32)).append(", "), (int) (j & 0xffffffffL), ')');
    }
}
