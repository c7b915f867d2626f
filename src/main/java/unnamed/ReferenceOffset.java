/*
 * Gives the position of a node relative to its referrer's layout, paired with a fixed integer key.
 */
package unnamed;

public final class ReferenceOffset implements KeyedOffset {
    public final ReferrerNode referrer;
    public final int key;
    public final AnchoredNode node;

    public ReferenceOffset(ReferrerNode referrer, int key, AnchoredNode node) {
        this.referrer = referrer;
        this.key = key;
        this.node = node;
    }

    @Override
    public final int getKey() {
        return this.key;
    }

    @Override
    public final int getOffset() {
        // The offset is the node's span offset minus the layout offset. For example, a node at 120
        // with a layout at 100 gives 20. If no layout is set yet, an error is reported and 0 is
        // returned.
        int position = this.node.getSpan().offset;
        Span span = this.referrer.layout;
        if (span == null) {
            Logger3.reportError("The referrer has not been set yet");
            return 0;
        }
        return position - span.offset;
    }
}
