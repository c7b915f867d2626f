/*
 * Maintains a tree of nodes in which left holds the chosen child and right the next node. The
 * walking methods recurse through left and right. setTarget keeps or replaces the left child so
 * that it matches a target's position, then unlinks the nodes that were dropped.
 */
package unnamed;

public final class LinkedNode extends NodeLink implements Linkable, CallbackListener {
    public LinkedNode left;
    public LinkedNode right;
    /**
     * Holds the latest value passed to onTimeUpdate.
     */
    public long timestamp;

    @Override
    public final void clear() {
        this.right = null;
        this.left = null;
    }

    /**
     * Follows left if set, otherwise right, until it reaches a node with neither.
     */
    public final boolean isLinked() {
        if (this.left == null) {
            if (this.right != null) {
                return this.right.isLinked();
            }
        } else {
            return this.left.isLinked();
        }

        return false;
    }

    /**
     * Walks right first and falls back to left, so the unlink happens on the deepest node along
     * that path.
     */
    public final void unlinkFirst() {
        if (this.right == null) {
            if (this.left != null) {
                this.left.unlinkFirst();
            }
        } else {
            this.right.unlinkFirst();
        }

    }

    public final void unlinkAll() {
        if (this.right != null) {
            this.right.unlinkAll();
        }

        if (this.left != null) {
            this.left.unlinkAll();
        }

        // Only left is cleared after the recursion; right is left in place.
        this.left = null;
    }

    public final void setTarget(TaggedWrapper target) {
        LinkedNode current = this.left;
        LinkedNode next;
        // Keeps the current left child when its contents include the target's position.
        if (current != null && ObjectsEquality.contains(current, Dialogs.position(target))) {
            next = current;
        } else {
            // Otherwise let a SetTargetAction pick the new node.
            Linkable found;
            // With the feature flag off, no replacement is searched for, so a non-matching child
            // ends up removed.
            if (!FeatureFlags.ENABLED) {
                found = null;
            } else {
                Owner owner = new Owner();
                ContextOps.visit(this, new SetTargetAction(owner, this, target, 1));
                found = (Linkable) owner.value;
            }
            next = (LinkedNode) found;
        }

        update:
        {
            // With no new child and no old one, the target is only passed on to right.
            if (next == null) {
                if (current == null) {
                    if (this.right != null) {
                        this.right.setTarget(target);
                    }
                    break update;
                }

                // The old child goes away, so right is unlinked, retargeted, and the old subtree
                // is fully unlinked.
                if (this.right != null) {
                    this.right.unlinkFirst();
                    this.right.setTarget(target);
                }

                current.unlinkAll();
                break update;
            }

            if (current != null) {
                // A different child is prepared first and the old one is unlinked after it.
                if (!ObjectsEquality.areEqual(next, current)) {
                    next.unlinkFirst();
                    next.setTarget(target);
                    current.unlinkAll();
                    break update;
                }

                next.setTarget(target);
            } else {
                // A new child with no predecessor replaces whatever followed on the right.
                next.unlinkFirst();
                next.setTarget(target);
                if (this.right != null) {
                    this.right.unlinkAll();
                }
            }
        }

        // Assigned last so that every branch above sees the previous child in current.
        this.left = next;
    }

    public final void unlinkLast() {
        if (this.right == null) {
            if (this.left != null) {
                this.left.unlinkLast();
            }
        } else {
            this.right.unlinkLast();
        }

    }

    @Override
    public final void onTimeUpdate(long time) {
        this.timestamp = time;
    }

    @Override
    public final Object getNodeKey() {
        return KeyType.LINKED_NODE;
    }
}
