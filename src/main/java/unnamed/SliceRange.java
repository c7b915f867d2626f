/*
 * Holds a start index, a size and a Modifiers source. A negative start or a size of 0 or less is
 * reported through Log2.error after the fields have already been stored.
 */
package unnamed;

public final class SliceRange {
    public final int startIndex;
    public final int size;
    public final Modifiers source;

    public SliceRange(final int startIndex, final int size, final Modifiers source) {
        super();
        this.startIndex = startIndex;
        this.size = size;
        this.source = source;
        if (startIndex < 0) {
            Log2.error("startIndex should be >= 0");
        }
        // A positive size returns early; only a size of 0 or less reaches the second error.
        if (size > 0) {
            return;
        }
        Log2.error("size should be > 0");
    }
}
