/*
 * Routes Android view drag events to a tree of LinkedNode objects rooted at scene, wrapping each
 * event in a TaggedWrapper. The started and ended actions walk the tree with a visitor that visits
 * the root first and descends only when the root returns ContinueTraversal. After the start walk,
 * every node in pending gets unlinkLast, and pending is emptied when the drag ends. The other
 * actions act on the root node alone.
 */
package unnamed;

import android.view.DragEvent;
import android.view.View;

public final class DragListener implements View.OnDragListener, DragOwner {
    public final LinkedNode scene;
    public final NodeSet pending;
    public final DragHelper helper;

    public DragListener() {
        LinkedNode linkedNode = new LinkedNode();
        linkedNode.size = 0L;
        this.scene = linkedNode;
        this.pending = new NodeSet();
        this.helper = new DragHelper(this);
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        TaggedWrapper taggedWrapper = new TaggedWrapper(26, dragEvent);
        int action = dragEvent.getAction();
        TraversalAction continueTraversal = TraversalAction.ContinueTraversal;
        NodeSet nodeSet = this.pending;
        LinkedNode linkedNode = this.scene;
        // ACTION_DRAG_STARTED: the visitor sets result.value, and that value is returned to the
        // platform to report whether the drag is wanted.
        if (action == 1) {
            BooleanHolder result = new BooleanHolder();
            DragStartVisitor visitor = new DragStartVisitor(taggedWrapper, linkedNode, result);
            if (visitor.visit(linkedNode) == continueTraversal) {
                RectFactory.traverseDescendants(linkedNode, visitor);
            }
            boolean z = result.value;
            nodeSet.getClass();
            NodeSetIterator iterator = new NodeSetIterator(nodeSet);
            while (iterator.hasNext()) {
                ((LinkedNode) iterator.next()).unlinkLast();
            }
            return z;
        }
        // ACTION_DRAG_LOCATION: updates the root's target with the new event.
        if (action == 2) {
            linkedNode.setTarget(taggedWrapper);
            return false;
        }
        // ACTION_DROP: the drop counts as consumed only when the root is still linked.
        if (action == 3) {
            return linkedNode.isLinked();
        }
        // ACTION_DRAG_ENDED: notifies the tree, then clears pending so the next drag starts empty.
        if (action == 4) {
            TaggedVisitor visitor = new TaggedVisitor(10, taggedWrapper);
            if (visitor.visit(linkedNode) == continueTraversal) {
                RectFactory.traverseDescendants(linkedNode, visitor);
            }
            nodeSet.clear();
            return false;
        }
        // ACTION_DRAG_ENTERED and, below, ACTION_DRAG_EXITED unlink the root; any other action is
        // ignored and returns false.
        if (action == 5) {
            linkedNode.unlinkFirst();
            return false;
        }
        if (action != 6) {
            return false;
        }
        linkedNode.unlinkAll();
        return false;
    }
}
