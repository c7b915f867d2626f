/*
 * Fixed clipping overflow setting for a flow layout. It carries no fields, so every instance is
 * equal, and hashCode and toString return constants that agree with that.
 */
package unnamed;

public final class FlowLayoutOverflowState {
    /**
     * Orients the constraints horizontally, then gives each non-null item a width measured against
     * the maximum height and a height measured for that width. The two numbers are packed into a
     * PackedIndex.
     */
    public final void placeOverflowItems(FlowItem flowItem, FlowItem flowItem2, long j) {
        int n;
        j = ComposeHelpers.orientEdges(j, Orientation.Horizontal);
        if (flowItem != null) {
            n = flowItem.measureWidth(Constraints.maxHeight(j));
            long a = PackedIndex.pack(n, flowItem.measureHeight(n));
            PackedIndex packedIndex = new PackedIndex(a);
        }
        if (flowItem2 != null) {
            n = flowItem2.measureWidth(Constraints.maxHeight(j));
            long a2 = PackedIndex.pack(n, flowItem2.measureHeight(n));
            PackedIndex packedIndex = new PackedIndex(a2);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // With no state to compare, any other instance of this class counts as equal.
        if (!(obj instanceof FlowLayoutOverflowState)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(0) + HashUtil2.combine(0, OverflowType.Clip.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "FlowLayoutOverflowState(type=" + OverflowType.Clip + ", minLinesToShowCollapse=0, minCrossAxisSizeToShowCollapse=0)";
    }
}
