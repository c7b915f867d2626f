/*
 * Node in singly linked chains of input receivers held by a RenderNetwork, either under its key in
 * nodesByKey or in the list starting at network.head. enqueue builds an InputEvent for the node's
 * view and passes it to output. When the view's layout node is not the chain's outer node, enqueue
 * first translates the position into that outer node's space. remove unlinks the node from
 * whichever chain holds it.
 */
package unnamed;

public final class RenderNode2 {

    public long lastTime;
    public long lastUpdate;
    public RenderNode2 next;
    public final InputNode view;
    public final RenderNetwork owner;
    public final EventSink output;
    public final int key;
    public long pendingUpdate;

    public RenderNode2(RenderNetwork owner, int key, InputNode view, EventSink output) {
        this.owner = owner;
        this.key = key;
        this.view = view;
        this.output = output;
        // Long.MIN_VALUE marks lastTime as not yet set.
        lastTime = Long.MIN_VALUE;
    }

    public final void enqueue(long j, long j2, long j3, long j4, float[] fArr) {
        // The network's current frame time is stamped onto the event.
        long frame = owner.frameTime;
        final InputNode view = this.view;
        LayoutNode layoutNode = NodeUtil.layoutNodeOf(view, 2);
        final ReferenceHolder referenceHolder = NodeUtil.referenceHolderOf(view);
        boolean placed = referenceHolder.isPlaced();
        NodeChain chain = referenceHolder.nodes;
        InputEvent q;
        // An unplaced view produces no event at all.
        if (!placed) {
            q = null;
        } else if ((LayoutNode) chain.outer != layoutNode) {
            // Pack the position as two floats into one long.
            long high = Float.floatToRawIntBits((int) (j >> 32));
            // Each 32-bit half of j is read as an int, converted to float and stored by its bit
            // pattern; masking the low half stops its sign bits spilling into the high half.
            final long positionWithZ = Float.floatToRawIntBits((int) (j & 4294967295L)) & 4294967295L | high << 32;
            final long l = layoutNode.position;
            LayoutNode layoutNode3 = (LayoutNode) chain.outer;
            // Converts the position from layoutNode's space into the outer node's space and rounds
            // it.
            final long positionInLayer = OffsetMath.round(layoutNode3.localPositionOf(layoutNode, positionWithZ));
            // The second position adds layoutNode.position to positionInLayer one 32-bit half at a
            // time, so halves (3, 4) plus (10, 20) give (13, 24) with no carry between halves.
            q = new InputEvent(positionInLayer,
                    0xffffffffL & (int) (positionInLayer & 4294967295L) + (int) (l & 4294967295L)
                    | (long) ((int) (positionInLayer >> 32) + (int) (l >> 32)) << 32, j3, j4, frame, fArr, view);
        } else {
            // When the outer node is the view's own layout node, both positions pass through
            // unchanged.
            q = new InputEvent(j, j2, j3, j4, frame, fArr, view);
        }

        if (q == null) return;
        this.output.accept(q);
    }

    public final void remove() {
        RenderNetwork network = this.owner;
        IntObjectTable table = network.nodesByKey;
        int key = this.key;
        // This is the first node of the chain stored under this key.
        RenderNode2 currentNode = (RenderNode2) table.get(key);
        // When this node heads its key chain, its successor is written straight into the table
        // slot for the key.
        if (currentNode == this) {
            RenderNode2 nextNode = this.next;
            this.next = null;
            if (nextNode != null) {
                int hash2 = table.insertionIndex(key);
                Object[] values = table.values;
                Object previousValue = values[hash2];
                table.keys[hash2] = key;
                values[hash2] = nextNode;
                return;
            }
            // With no successor, the table slot is left as it is; if the holder is attached, its
            // rect entry is updated with false.
            ReferenceHolder referenceHolder = NodeUtil.referenceHolderOf(this.view.node);
            if (referenceHolder.attached) {
                ((NodeCoordinator) OwnerLookup.requireOwner(referenceHolder)).getRectManager().rects.update(referenceHolder.semanticsId, false);
            }
            return;
        }
        // Otherwise the chain head is rewritten into its slot, and the chain is scanned to link
        // this node's predecessor past it.
        if (currentNode != null) {
            int hash3 = table.insertionIndex(key);
            Object[] values = table.values;
            Object firstNode = values[hash3];
            table.keys[hash3] = key;
            values[hash3] = currentNode;
            while (true) {
                RenderNode2 linkedNode = currentNode.next;
                if (linkedNode == null) {
                    break;
                }
                if (linkedNode == this) {
                    currentNode.next = this.next;
                    this.next = null;
                    return;
                }
                currentNode = linkedNode;
            }
        }

        // Not found under its key: unlink it from the network's own list.
        RenderNode2 firstNode = network.head;
        // Unlinking from the head list works the same way, by pointing the predecessor (or head)
        // at this node's successor and clearing next.
        if (firstNode == this) {
            network.head = firstNode.next;
            this.next = null;
            return;
        }
        RenderNode2 linkedNode2 = firstNode != null ? firstNode.next : null;
        while (true) {
            RenderNode2 previousNode = firstNode;
            firstNode = linkedNode2;
            if (firstNode == null) {
                break;
            }
            if (firstNode == this) {
                if (previousNode != null) {
                    previousNode.next = firstNode.next;
                }
                this.next = null;
                return;
            }
            linkedNode2 = firstNode.next;
        }
    }
}
