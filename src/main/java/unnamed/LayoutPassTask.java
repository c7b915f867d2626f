/*
 * A Supplier2 that runs one of three layout steps for its owner, chosen by phase, and always
 * returns NoValue.INSTANCE. Phase 0 is the child placement pass. It resets every child's place
 * order, runs placeChildren on the inner coordinator's measure result, then compares the new
 * orders with the previous ones to invalidate the node and mark unplaced children. Phase 1 runs
 * the owner's place action through the outer coordinator. Any other phase places the outer
 * coordinator at the owner's position and z-index, with an optional layer, inside a placement
 * scope.
 */
package unnamed;

import java.util.Objects;

public final class LayoutPassTask extends AbstractIntConstant implements Supplier2 {
    public final int phase;
    public final LayoutOwner owner;

    public LayoutPassTask(LayoutOwner owner, int phase) {
        super(0);
        this.phase = phase;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        NoValue result = NoValue.INSTANCE;
        LayoutOwner owner = this.owner;
        switch (this.phase) {
            case 0: {
                NodeLayoutState state = owner.state;
                // Place orders handed out in this pass start again from zero.
                state.nextPlaceOrder = 0;
                TreeNode node = state.node;
                // Remember the previous order and reset every child before laying out again
                ArrayVector children = node.children();
                Object[] items = children.items;
                int count = children.size;
                for (int i = 0; i < count; i++) {
                    LayoutOwner child = ((TreeNode) items[i]).state.owner;
                    child.previousPlaceOrder = child.placeOrder;
                    // Integer.MAX_VALUE is the "not placed in this pass" marker that the later
                    // loop checks for.
                    child.placeOrder = Integer.MAX_VALUE;
                    child.placed = false;
                    // Only the InLayoutBlock usage is cleared here; any other usage carries over
                    // to the next pass.
                    if (child.usage == ParentUsage.InLayoutBlock) {
                        child.usage = ParentUsage.NotUsed;
                    }
                }
                ArrayVector checked = node.children();
                Object[] checkedItems = checked.items;
                int checkedCount = checked.size;
                for (int i = 0; i < checkedCount; i++) {
                    // Every child must have an alignment tracker, because the last loop writes to
                    // it without a null check.
                    Objects.requireNonNull(((TreeNode) checkedItems[i]).state.owner.alignment);
                }
                // While the owner places for alignment, each child's inner coordinator gets the
                // same flag for the placeChildren call, and the flag is cleared right after it.
                if (owner.innerCoordinator().placingForAlignment) {
                    VectorListView list = (VectorListView) node.childList();
                    int listSize = ((ArrayVector) list.vector).size;
                    for (int i = 0; i < listSize; i++) {
                        ((InnerCoordinator) ((TreeNode) list.get(i)).chain.inner).placingForAlignment = true;
                    }
                }
                // Placement gives children new place orders, which the following loop compares
                // with previousPlaceOrder.
                owner.innerCoordinator().measureResult().placeChildren();
                if (owner.innerCoordinator().placingForAlignment) {
                    VectorListView list = (VectorListView) node.childList();
                    int listSize = ((ArrayVector) list.vector).size;
                    for (int i = 0; i < listSize; i++) {
                        ((InnerCoordinator) ((TreeNode) list.get(i)).chain.inner).placingForAlignment = false;
                    }
                }
                // Children whose place order changed need invalidation; unplaced ones are marked so
                ArrayVector placed = node.children();
                Object[] placedItems = placed.items;
                int placedCount = placed.size;
                for (int i = 0; i < placedCount; i++) {
                    TreeNode child = (TreeNode) placedItems[i];
                    NodeLayoutState childState = child.state;
                    // For example, a child placed at 2 last pass and 0 now triggers invalidation.
                    // A child not placed at all keeps MAX_VALUE, so it is also marked not placed,
                    // together with its lookahead when lookahead is active or needed.
                    if (childState.owner.previousPlaceOrder != child.placeOrder()) {
                        node.invalidateOrder();
                        node.invalidateParent();
                        if (child.placeOrder() == Integer.MAX_VALUE) {
                            if (childState.lookaheadActive || NodeChecks.needsLookahead(child)) {
                                childState.lookahead.setPlaced(false);
                            }
                            childState.owner.markNotPlaced();
                        }
                    }
                }
                ArrayVector finished = node.children();
                Object[] finishedItems = finished.items;
                int finishedCount = finished.size;
                for (int i = 0; i < finishedCount; i++) {
                    AlignmentTracker alignment = ((TreeNode) finishedItems[i]).state.owner.alignment;
                    // usedByParent is cleared on every child at the end of the pass.
                    alignment.usedByParent = false;
                }
                return result;
            }
            case 1: {
                // Phase 1 hands the owner's placeAction to the outer coordinator's runPlacement.
                owner.state.outerCoordinator().runPlacement(owner.placeAction);
                return result;
            }
            default: {
                NodeLayoutState state = owner.state;
                CoordinatorLink link = state.outerCoordinator().parentLink;
                PlacementArea scope;
                // The scope comes from the outer coordinator's parent link. Without a link or
                // scope it falls back to the host view's scope, which requireOwner demands to
                // exist.
                if (link == null || (scope = link.placementScope) == null) {
                    scope = ((HostView) Owners.requireOwner(state.node)).getPlacementScope();
                }
                LayerBlock layer = owner.layerBlock;
                // The two branches differ only in whether the owner's layer or null is passed to
                // placeAt.
                if (layer == null) {
                    PlaceableItem outer = state.outerCoordinator();
                    long position = owner.position;
                    float zIndex = owner.zIndex;
                    PlacementArea.attach(scope, outer);
                    // The target is the owner's stored position plus the outer coordinator's own
                    // offset, combined as packed long offsets by Offsets.plus.
                    outer.placeAt(Offsets.plus(position, outer.offset), zIndex, null);
                } else {
                    PlaceableItem outer = state.outerCoordinator();
                    long position = owner.position;
                    float zIndex = owner.zIndex;
                    PlacementArea.attach(scope, outer);
                    outer.placeAt(Offsets.plus(position, outer.offset), zIndex, layer);
                }
                return result;
            }
        }
    }
}
