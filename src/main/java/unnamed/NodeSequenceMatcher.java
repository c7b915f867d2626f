/*
 * Compares items from two Publisher arrays at indices shifted by one shared offset. Two nodes
 * count as matching when they are equal or merely have the same runtime class.
 */
package unnamed;

public final class NodeSequenceMatcher {
    public final MatcherHost parent;
    public BaseListener context;
    public int offset;
    public Publisher left;
    public Publisher right;
    public boolean flag;

    public NodeSequenceMatcher(MatcherHost parent, BaseListener context, int offset, Publisher left, Publisher right, boolean flag) {
        this.parent = parent;
        this.context = context;
        this.offset = offset;
        this.left = left;
        this.right = right;
        this.flag = flag;
    }

    public final boolean matchesAt(int leftIndex, int rightIndex) {
        // The offset is added to both indices; for example, offset 2 with leftIndex 0 reads
        // left.items[2].
        Source4 leftNode = (Source4) this.left.items[leftIndex + this.offset];
        Source4 rightNode = (Source4) this.right.items[this.offset + rightIndex];
        // Equality is tried first, so the class comparison runs only for unequal nodes and needs
        // leftNode to be non-null.
        return Objects2.areEqual(leftNode, rightNode) || leftNode.getClass() == rightNode.getClass();
    }
}
