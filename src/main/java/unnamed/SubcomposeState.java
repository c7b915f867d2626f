/*
 * Holds the attached layout node and three StateFunction slots, each created with this state and
 * its own code (0, 1 or 2), alongside the comparator given at construction. getLayout returns the
 * node once set, and otherwise reports a failure and returns null.
 */
package unnamed;

public final class SubcomposeState {
    public final StateFunction activeSlot;
    public final StateFunction prefetchSlot;
    public final SnapshotComparator config;
    public LayoutNode layout;
    public final StateFunction reuseSlot;

    public SubcomposeState(SnapshotComparator comparator) {
        this.config = comparator;
        this.reuseSlot = new StateFunction(this, 2);
        this.activeSlot = new StateFunction(this, 0);
        this.prefetchSlot = new StateFunction(this, 1);
    }

    public final LayoutNode getLayout() {
        LayoutNode layout = this.layout;
        if (layout != null) {
            return layout;
        }

        Failures.fail("SubcomposeLayoutState is not attached to SubcomposeLayout");
        return null;
    }
}
