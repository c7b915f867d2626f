/*
 * Immutable float rectangle given by left, top, right and bottom edges, with geometry helpers that
 * return new rectangles instead of mutating. Points, sizes and offsets travel as one long holding
 * two raw float bit patterns, x or width in the high 32 bits and y or height in the low 32 bits,
 * so containsPacked, offsetPacked and the three packing getters all depend on that layout.
 * Containment treats the right and bottom edges as exclusive.
 */
package unnamed;

public final class FloatRect {
    public static final FloatRect ZERO = new FloatRect(0.0f, 0.0f, 0.0f, 0.0f);
    public final float bottom;
    public final float left;
    public final float right;
    public final float top;

    public FloatRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** The packed value holds x in the high 32 bits and y in the low 32 bits. */
    public final boolean containsPacked(long j) {
        float x = Float.intBitsToFloat((int) (j >> 32));
        // The mask keeps only the low word, which the cast turns into y's raw bits.
        float y = Float.intBitsToFloat((int) (j & 4294967295L));
        // Non-short-circuit & evaluates all four tests; left and top are inclusive, right and
        // bottom exclusive, so a point exactly on the right edge is outside, and any NaN
        // coordinate gives false.
        return x >= this.left & x < this.right & y >= this.top & y < this.bottom;
    }

    public final long centerPacked() {
        float f = this.right;
        float f2 = this.left;
        float f3 = this.bottom;
        float f4 = this.top;
        // Center is left plus half the width, e.g. left 10 and right 30 give 20.
        long centerX = Float.floatToRawIntBits(((f - f2) / 2.0f) + f2);
        // The low word is masked before OR-ing because a negative y bit pattern would otherwise
        // sign-extend and overwrite the x half.
        return (Float.floatToRawIntBits(((f3 - f4) / 2.0f) + f4) & 4294967295L) | (centerX << 32);
    }

    public final long sizePacked() {
        float f = this.right;
        float f2 = this.left;
        float f3 = this.bottom;
        float f4 = this.top;
        // Width is not clamped, so an inverted rectangle packs a negative width.
        long width = Float.floatToRawIntBits(f - f2);
        return (Float.floatToRawIntBits(f3 - f4) & 4294967295L) | (width << 32);
    }

    public final long topLeftPacked() {
        long leftBits = Float.floatToRawIntBits(this.left);
        return (Float.floatToRawIntBits(this.top) & 4294967295L) | (leftBits << 32);
    }

    public final FloatRect intersect(FloatRect other) {
        // Takes the inner edge on each side; disjoint inputs such as [0,10] and [20,30]
        // horizontally give left 20 and right 10, which isEmpty reports as empty.
        return new FloatRect(Math.max(this.left, other.left), Math.max(this.top, other.top), Math.min(this.right, other.right), Math.min(this.bottom, other.bottom));
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FloatRect)) {
            return false;
        }
        FloatRect floatRect = (FloatRect) other;
        // Float.compare counts NaN as equal to NaN and tells 0.0 from -0.0, matching the
        // Float.hashCode used in hashCode.
        if (Float.compare(this.left, floatRect.left) != 0 || Float.compare(this.top, floatRect.top) != 0 || Float.compare(this.right, floatRect.right) != 0 || Float.compare(this.bottom, floatRect.bottom) != 0) {
            return false;
        }
        return true;
    }

    public final boolean isEmpty() {
        // Zero width or zero height counts as empty, as does any inverted rectangle.
        return this.left >= this.right | this.top >= this.bottom;
    }

    public final boolean overlaps(FloatRect other) {
        // Strict comparisons mean rectangles that only share an edge do not overlap.
        return this.left < other.right & other.left < this.right & this.top < other.bottom & other.top < this.bottom;
    }

    public final FloatRect translate(float translateX, float translateY) {
        return new FloatRect(this.left + translateX, this.top + translateY, this.right + translateX, this.bottom + translateY);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int leftHash = Float.hashCode(this.left) * 31;
        int topHash = StringConcat.hashFloat(this.top, leftHash, 31);
        int rightHash = StringConcat.hashFloat(this.right, topHash, 31);
        return Float.hashCode(this.bottom) + rightHash;
    }

    public final FloatRect offsetPacked(long offset) {
        // The high word supplies x and the low word y; each is added to both matching edges, so
        // width and height stay unchanged.
        int x = (int) (offset >> 32);
        float newLeft = Float.intBitsToFloat(x) + this.left;
        int y = (int) (offset & 4294967295L);
        float newTop = Float.intBitsToFloat(y) + this.top;
        float f = this.right;
        float newRight = Float.intBitsToFloat(x) + f;
        float f2 = this.bottom;
        return new FloatRect(newLeft, newTop, newRight, Float.intBitsToFloat(y) + f2);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Rect.fromLTRB(" + FloatFormat.format(this.left) + ", " + FloatFormat.format(this.top) + ", " + FloatFormat.format(this.right) + ", " + FloatFormat.format(this.bottom) + ')';
    }
}
