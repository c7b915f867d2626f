/*
 * Keeps a tree of NodeSubscription nodes under a NodeSet root, adding one path per subscribe call,
 * and routes change events through that tree. subscribe walks the listener list, reuses matching
 * children until the first miss, and then appends new nodes; with tracking on, it gathers
 * subscriptions per pointer id and hands the lists to every root child. notifyChanged runs a main
 * pass and then a final pass over the root children with the dispatching flag set. During
 * dispatch, unsubscribe and runPendingUpdates only queue a listener or set a flag, and
 * notifyChanged replays that work afterwards in this order: removals, then updates, then a pending
 * clear.
 */
package unnamed;

import java.util.List;

public final class DependencyTracker {
    /**
     * True only during notifyChanged's two dispatch passes; while it is set, unsubscribe queues
     * its listener and runPendingUpdates defers.
     */
    public boolean dispatching;
    public boolean hasPendingUpdates;
    public boolean hasPendingClear;
    public boolean hasPendingRemovals;
    public final DataHolder scope;
    /**
     * Listeners whose unsubscribe call arrived during dispatch; notifyChanged drains and clears
     * this list once dispatch ends.
     */
    public final ItemList pendingRemovals;
    public final NodeSet nodes;
    /**
     * Scratch map from pointer id to the subscriptions recorded for that id in one subscribe call;
     * it is emptied at the end of every call.
     */
    public final LongKeyMap subscriberMap;

    public DependencyTracker(DataHolder scope) {
        this.scope = scope;
        pendingRemovals = new ItemList();
        nodes = new NodeSet();
        subscriberMap = new LongKeyMap(10);
    }

    /**
     * Adds a chain for pointerId with one level per active listener, in list order. Example: for
     * listeners [A, B, C] where the root already has child A, A is reused (marked visited and
     * given the id); if B has no match under A, searching stops, and B and C are created new, with
     * C as a child of B.
     */
    public final void subscribe(long pointerId, List listeners, boolean track) {
        int size = listeners.size();
        NodeSet parent;
        NodeSet root = parent = this.nodes;
        // Existing children are reused until the first listener without a match
        boolean searchExisting = true;
        int index = 0;
        LongKeyMap subscriberMap;
        while (true) {
            subscriberMap = this.subscriberMap;
            if (index >= size) {
                break;
            }
            BaseListener listener = (BaseListener) listeners.get(index);
            // Inactive listeners add no level, so the next active listener attaches to the same
            // parent.
            if (listener.active) {
                // Each active listener gets a fresh releaser bound to this tracker, whether its
                // node is reused or newly created.
                listener.releaser = new ReleaseAction(5, this, listener);
                NodeSubscription subscription;
                found: {
                    if (searchExisting) {
                        ElementVector children = parent.children;
                        Object[] content = children.content;
                        int childCount = children.size;
                        int childIndex = 0;
                        Object match;
                        while (true) {
                            if (childIndex >= childCount) {
                                match = null;
                                break;
                            }
                            match = content[childIndex];
                            // Children are matched by listener equality, and the first match wins.
                            if (Objects2.areEqual(((NodeSubscription) match).listener, listener)) {
                                break;
                            }
                            childIndex++;
                        }
                        subscription = (NodeSubscription) match;
                        if (subscription != null) {
                            subscription.visited = true;
                            subscription.ids.add(pointerId);
                            if (track) {
                                Object tracked = subscriberMap.get(pointerId);
                                if (tracked == null) {
                                    tracked = new ItemList();
                                    subscriberMap.put(tracked, pointerId);
                                }
                                ((ItemList) tracked).add(subscription);
                            }
                            break found;
                        }
                        // Once one lookup misses, later listeners are not looked up, because their
                        // parent is now a newly created node.
                        searchExisting = false;
                    }
                    subscription = new NodeSubscription(listener);
                    subscription.ids.add(pointerId);
                    if (track) {
                        Object tracked = subscriberMap.get(pointerId);
                        if (tracked == null) {
                            tracked = new ItemList();
                            subscriberMap.put(tracked, pointerId);
                        }
                        ((ItemList) tracked).add(subscription);
                    }
                    parent.children.add(subscription);
                }
                // The next active listener is placed below this node.
                parent = subscription;
            }
            index++;
        }
        if (track) {
            long[] keys = subscriberMap.keys;
            Object[] values = subscriberMap.values;
            long[] metadata = subscriberMap.metadata;
            int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                // Walk every occupied slot of the map, 8 slots per metadata word
                while (true) {
                    long word = metadata[group];
                    if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                        // Example: with lastGroup 2, groups 0 and 1 scan 8 slots each, group 2
                        // scans 7, and the loop then breaks.
                        int slotsInGroup = 8 - (~(group - lastGroup) >>> 31);
                        for (int slotInGroup = 0; slotInGroup < slotsInGroup; slotInGroup++) {
                            // A low byte below 128 marks an occupied slot; shifting the word right
                            // by 8 brings the next slot's byte down.
                            if ((0xffL & word) < 128L) {
                                int slot = (group << 3) + slotInGroup;
                                long key = keys[slot];
                                ItemList tracked = (ItemList) values[slot];
                                ElementVector rootChildren = root.children;
                                Object[] content = rootChildren.content;
                                int childCount = rootChildren.size;
                                // Every root child receives each pointer's list, not only the
                                // child that heads that pointer's chain.
                                for (int childIndex = 0; childIndex < childCount; childIndex++) {
                                    ((NodeSubscription) content[childIndex]).updateTracking(key, tracked);
                                }
                            }
                            word >>= 8;
                        }
                        if (slotsInGroup != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    group++;
                }
            }
        }
        // Runs whether or not tracking was on, so no entries carry over into the next call.
        subscriberMap.clear();
    }

    /**
     * Returns false without dispatching when collect reports nothing; otherwise returns true only
     * when some child handled the main pass or the final pass.
     */
    public final boolean notifyChanged(TypeContext event, boolean isInBounds) {
        ChangeSet changes = (ChangeSet) event.first;
        DataHolder scope = this.scope;
        NodeSet nodes = this.nodes;
        boolean collected = nodes.collect(changes, scope, event, isInBounds);
        ElementVector children = nodes.children;
        if (!collected) {
            return false;
        }
        boolean result = true;
        this.dispatching = true;
        Object[] content = children.content;
        int size = children.size;
        boolean mainDispatched = false;
        for (int i = 0; i < size; i++) {
            // The dispatch call comes before the ||, so every child is dispatched even after an
            // earlier one returned true.
            mainDispatched = ((NodeSubscription) content[i]).dispatchMainPass(event, isInBounds) || mainDispatched;
        }
        Object[] finalContent = children.content;
        int finalSize = children.size;
        boolean finalDispatched = false;
        for (int i = 0; i < finalSize; i++) {
            finalDispatched = ((NodeSubscription) finalContent[i]).dispatchFinalPass(event) || finalDispatched;
        }
        // Cleanup runs only after both passes have visited every root child.
        nodes.cleanUp(event);
        if (!finalDispatched && !mainDispatched) {
            result = false;
        }
        // The flag is cleared before the deferred work, so the calls below act directly instead of
        // queueing again.
        this.dispatching = false;
        if (hasPendingRemovals) {
            hasPendingRemovals = false;
            ItemList pendingRemovals = this.pendingRemovals;
            int count = pendingRemovals.size;
            for (int i = 0; i < count; i++) {
                unsubscribe((BaseListener) pendingRemovals.get(i));
            }
            pendingRemovals.clear();
        }
        if (hasPendingUpdates) {
            hasPendingUpdates = false;
            runPendingUpdates();
        }
        // A clear requested during dispatch empties the root children last, after the removals and
        // updates.
        if (hasPendingClear) {
            hasPendingClear = false;
            nodes.children.clear();
        }
        return result;
    }

    /**
     * Outside dispatch, releases every root child and then empties the root, unless a clear is
     * already pending.
     */
    public final void runPendingUpdates() {
        if (dispatching) {
            hasPendingUpdates = true;
            return;
        }
        NodeSet nodes = this.nodes;
        ElementVector children = nodes.children;
        Object[] content = children.content;
        int size = children.size;
        for (int i = 0; i < size; i++) {
            ((NodeSubscription) content[i]).release();
        }
        // With a clear pending, the children are released but left in the list for notifyChanged
        // to clear.
        if (hasPendingClear) {
            hasPendingClear = true;
            return;
        }
        nodes.children.clear();
    }

    public final void unsubscribe(BaseListener listener) {
        // Removal is deferred while an event is being dispatched
        if (this.dispatching) {
            hasPendingRemovals = true;
            pendingRemovals.add(listener);
            return;
        }
        // Depth-first search that uses the root's pending list as an explicit stack; each matching
        // child is removed from its parent and released, and its subtree is not searched.
        NodeSet nodes = this.nodes;
        ItemList stack = nodes.pending;
        stack.clear();
        stack.add(nodes);
        while (stack.isNotEmpty()) {
            NodeSet current = (NodeSet) stack.removeAt(stack.size - 1);
            int index = 0;
            while (true) {
                ElementVector children = current.children;
                if (index >= children.size) {
                    break;
                }
                NodeSubscription child = (NodeSubscription) children.content[index];
                if (Objects2.areEqual(child.listener, listener)) {
                    current.children.remove(child);
                    child.release();
                    // The index is not advanced, so the entry that now sits at this position is
                    // checked next.
                    continue;
                }
                // Children that do not match are pushed so their own children are searched in
                // turn.
                stack.add(child);
                index++;
            }
        }
    }
}
