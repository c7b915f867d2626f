/*
 * Records where one paragraph lies in a larger text: its character range, its line range and its
 * vertical extent from top to bottom. Its methods convert between whole-text and paragraph-local
 * values. coerceOffset shifts a packed range by startIndex, offsetTop and offsetNegativeTop move a
 * rectangle down or up by top, and clampLine maps an index into the paragraph's range. The class
 * is an immutable value with field-by-field equality, except that the paragraph is compared by
 * reference.
 */
package unnamed;

/**
 * Information related to a single paragraph: its index range, its line range
 * and its vertical position.
 */
public final class ParagraphInfo {
    public final HashResult paragraph;
    public final int startIndex;
    public final int endIndex;
    public final int startLineIndex;
    public final int endLineIndex;
    public final float top;
    public final float bottom;

    public ParagraphInfo(HashResult paragraph, int startIndex, int endIndex, int startLineIndex, int endLineIndex, float top, float bottom) {
        this.paragraph = paragraph;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startLineIndex = startLineIndex;
        this.endLineIndex = endLineIndex;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * The offset packs two ints, one in the high 32 bits and one in the low 32, and both are
     * shifted by startIndex. With startIndex 10, the range (2, 5) becomes (12, 15). When
     * clampUnspecified is set, a value equal to TextRanges.ZERO is returned unshifted.
     */
    public long coerceOffset(long offset, boolean clampUnspecified) {
        if (clampUnspecified) {
            long long0 = TextRanges.ZERO;
            if (TextRanges.isEqual(offset, long0)) {
                return long0;
            }
        }
        int value = TextRanges.DEFAULT;
        int startIndex = this.startIndex;
        return ValueUtils.packRange((int) (offset >> 32) + startIndex, (int) (offset & 4294967295L) + startIndex);
    }

    public FloatRect offsetTop(FloatRect rect) {
        // Packs x = 0 in the high 32 bits and y = top in the low 32 bits as raw float bits, so
        // offsetPacked moves the rect down by top and leaves x unchanged.
        long offset = (long) Float.floatToRawIntBits(0) << 32 | Float.floatToRawIntBits(this.top) & 4294967295L;

        return rect.offsetPacked(offset);
    }

    /**
     * Same packing with y = -top, moving a rect from whole-text coordinates back into this
     * paragraph's local coordinates.
     */
    public FloatRect offsetNegativeTop(FloatRect rect) {
        float x = 0.0f;
        float y = -this.top;

        long offset = (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 4294967295L;

        return rect.offsetPacked(offset);
    }

    /**
     * The bounds are the character fields startIndex and endIndex, not the line-index fields. The
     * clamped value is returned relative to startIndex.
     */
    public int clampLine(int lineIndex) {
        int min = this.endIndex;
        int max = this.startIndex;

        int coeced = UtilsKt.coerceInInt(lineIndex, max, min);

        return coeced - max;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParagraphInfo)) {
            return false;
        }
        ParagraphInfo paragraphInfo = (ParagraphInfo) other;
        // Paragraphs must be the same object. The floats use Float.compare, so NaN equals NaN and
        // 0.0f differs from -0.0f here.
        if (this.paragraph != paragraphInfo.paragraph) {
            return false;
        }
        if (this.startIndex == paragraphInfo.startIndex && this.endIndex == paragraphInfo.endIndex && this.startLineIndex == paragraphInfo.startLineIndex && this.endLineIndex == paragraphInfo.endLineIndex) {
            return Float.compare(this.top, paragraphInfo.top) == 0 && Float.compare(this.bottom, paragraphInfo.bottom) == 0;
        }
        return false;
    }

    public int hashCode() {
        return Float.hashCode(this.bottom) + YouTubeCaptionsTimedTextSerializer.mixFloatHash(this.top, HashUtil2.mixHash(this.endLineIndex, HashUtil2.mixHash(this.startLineIndex, HashUtil2.mixHash(this.endIndex, HashUtil2.mixHash(this.startIndex, this.paragraph.hashCode() * 31, 31), 31), 31), 31), 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("ParagraphInfo(paragraph=");
        sb.append(this.paragraph);
        sb.append(", startIndex=");
        sb.append(this.startIndex);
        sb.append(", endIndex=");
        sb.append(this.endIndex);
        sb.append(", startLineIndex=");
        sb.append(this.startLineIndex);
        sb.append(", endLineIndex=");
        sb.append(this.endLineIndex);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", bottom=");
        return JsonResponses.appendAndClose(sb, this.bottom, ')');
    }
}
