/*
 * Decides whether an item fits within a packed two-int limit. When it does not fit, it makes
 * exactly one retry on a following line with the padding and used space subtracted. Sizes and
 * limits pack two ints: the high 32 bits and the low 32 bits.
 */
package unnamed;

public final class LineWrapper {
    public final FlowLayoutOverflowState layout;
    public final long constraints;
    public final int paddingStart;
    public final int paddingEnd;

    public LineWrapper(FlowLayoutOverflowState overflow, long constraints, int paddingStart, int paddingEnd) {
        this.layout = overflow;
        this.constraints = constraints;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    public final Comparators buildLineResult(LineResult prev, boolean isVertical, int mainAxisSize, int crossAxisSize, int startIndex, int endIndex) {
        if (!prev.done) {
            return null;
        }
        this.layout.getClass();
        return null;
    }

    /**
     * Returns LineResult(true,true) when maxSize is null, when startIndex reaches
     * Integer.MAX_VALUE, or when the item's low half exceeds the limit's low half. It returns
     * (false,false) when mainAxisSize is 0, or when it is below Integer.MAX_VALUE and the high
     * half fits. Otherwise it returns (true,true) for the last item, or (true, retry.done).
     */
    public final LineResult computeWrap(boolean isVertical, int mainAxisSize, long limit, PackedSize maxSize, int startIndex, int endIndex, int availableWidth, boolean isLastItem, boolean isSecondaryPass) {
        int total = endIndex + availableWidth;
        if (maxSize == null) {
            return new LineResult(true, true);
        }
        long j = maxSize.packed;
        this.layout.getClass();
        if (startIndex >= Integer.MAX_VALUE || (((int) (limit & 4294967295L)) - ((int) (j & 4294967295L))) < 0) {
            return new LineResult(true, true);
        }
        if (mainAxisSize == 0 || mainAxisSize < Integer.MAX_VALUE && (((int) (limit >> 32)) - ((int) (j >> 32))) >= 0) {
            Math.max(availableWidth, (int) (j & 4294967295L));
            return new LineResult(false, false);
        }
        if (isLastItem) {
            return new LineResult(true, true);
        }
        // Retry on the next line with the remaining space
        long nextLimit = PackedSize.pack(Constraints.maxWidth(this.constraints), ((int) (limit & 4294967295L)) - this.paddingEnd - availableWidth);
        long nextSize = PackedSize.pack(((int) (j >> 32)) - this.paddingStart, (int) (j & 4294967295L));
        LineResult next = computeWrap(isVertical, 0, nextLimit, new PackedSize(nextSize), startIndex + 1, total, 0, true, false);
        return new LineResult(true, next.done);
    }
}
