/*
 * Child list whose RangeItems are looked up by integer key. Both add paths forward to the parent
 * and reset the item's value holder index to 0, and layoutChild lays out and renders one item.
 * findByKey turns the cached minKey/maxKey range into a proportional index guess for searchNear,
 * which probes around it and falls back to a linear scan. A minKey of 0 marks the cached range as
 * unknown.
 */
package unnamed;

// Looks up child items by key, estimating a start index from the cached key range
public class SortedRangeList extends ParentNode {
    /**
     * Key of the first child, or 0 when unknown or empty; keys ≤ 0 are never searched for, so 0
     * can serve as the unset mark.
     */
    public int minKey;
    /**
     * Key of the last child; meaningful only while minKey is non-zero.
     */
    public int maxKey;

    @Override
    public final void addChild(Buffer2 child) {
        RangeItem item = (RangeItem) child;
        super.addChildBlock(item);
        ValueHolder4 holder = item.valueHolder;
        if (holder != null) {
            holder.setIndex(0);
        }
    }

    @Override
    public final void addChildBlock(ChildBlock block) {
        RangeItem item = (RangeItem) block;
        super.addChildBlock(item);
        ValueHolder4 holder = item.valueHolder;
        if (holder != null) {
            holder.setIndex(0);
        }
    }

    @Override
    public final void layoutChild(Output output, Buffer2 child) {
        RangeItem item = (RangeItem) child;
        item.layoutChildren(output.children);
        item.render(output);
    }

    // Estimate an initial index from the key range, then search near it
    public final RangeItem findByKey(int key) {
        if (key <= 0) {
            return null;
        }
        // The range is refreshed when it is unset or the key lies outside it, for example after
        // children were added past the last cached key.
        if (minKey == 0 || key < minKey || key > maxKey) {
            updateBounds();
        }
        // Forcing span to 1 avoids division by zero when the first and last children share a key
        // or the list is empty.
        int span = maxKey - minKey;
        if (span == 0) {
            span = 1;
        }
        int diff = key - minKey;
        // The long product avoids int overflow, and the minus one biases the guess low. With keys
        // 100–300, 50 children and key 200: 100 * 50 / 200 - 1 = 24. On an empty list the guess
        // becomes 0, and searchNear then returns null.
        int estimate = (int) ((long) diff * children.size() / span) - 1;
        int count = children.size();
        if (estimate >= count) {
            estimate = count - 1;
        }
        if (estimate < 0) {
            estimate = 0;
        }
        return searchNear(key, estimate);
    }

    // Bidirectional search from an estimated index with a growing step; once the key
    // has been passed in both directions it steps by one, and it falls back to a full scan
    public final RangeItem searchNear(int key, int start) {
        if (key <= 0) {
            return null;
        }
        int count = children.size();
        int step = 1;
        int stepHalf = 1;
        // movingUp is set after a move to a lower index and movingDown after a move to a higher
        // one; at most one of them is non-zero at a time.
        int movingUp = 0;
        int movingDown = 0;
        // Marks the first change of direction; after it the step stays at 1, and a second change
        // ends the probe.
        boolean exactSeen = false;

        int idx = start;
        RangeItem current = null;
        while (true) {
            if (idx < 0 || idx >= count) {
                current = null;
                break;
            }
            current = (RangeItem) getChild(idx);
            int k = current.getKey();
            if (k == key) {
                break;
            }
            if (key < k) {
                // The previous move went higher and overshot, so the first overshoot switches to
                // single steps and a second one gives up.
                if (movingDown != 0) {
                    if (exactSeen) {
                        current = null;
                        break;
                    }
                    exactSeen = true;
                    step = 1;
                    movingDown = 0;
                } else if (movingUp != 0 && idx == 0) {
                    current = null;
                    break;
                }
                if (!exactSeen) {
                    // Before the first reversal, a jump toward index 0 is capped at a third of the
                    // distance plus one; at idx 30 the cap is 11.
                    int limit = idx / 3 + 1;
                    if (step > limit) {
                        step = limit;
                    }
                }
                idx -= step;
                movingUp = 1;
                // Clamping at 0 makes the next probe read the first child, where the idx == 0
                // check can end the walk.
                if (idx < 0) {
                    idx = 0;
                }
            } else {
                if (movingUp != 0) {
                    if (exactSeen) {
                        current = null;
                        break;
                    }
                    exactSeen = true;
                    step = 1;
                    movingUp = 0;
                }
                if (!exactSeen) {
                    // Symmetric cap toward the end: with count 50 and idx 20 the cap is 11. Moves
                    // past the end are not clamped and end the probe at the range check.
                    int limit = (count - idx) / 3 + 1;
                    if (step > limit) {
                        step = limit;
                    }
                }
                idx += step;
                movingDown = 1;
            }
            // Without caps, the step runs 1, 3, 6, 9, 13, …, because stepHalf only advances when
            // the new step is odd.
            if (!exactSeen) {
                int next = stepHalf + 1;
                step += next;
                if (step % 2 == 1) {
                    stepHalf = next;
                }
            }
        }
        if (current != null) {
            return current;
        }
        // Fallback exact scan
        int total = children.size();
        for (int i = 0; i < total; i++) {
            RangeItem candidate = (RangeItem) getChild(i);
            if (key == candidate.getKey()) {
                current = candidate;
                break;
            }
        }
        if (current != null) {
            // The guess missed, so the cached range is rebuilt from the current first and last
            // children.
            updateBounds();
        }
        return current;
    }

    // Caches min/max keys of current children using first/last entries
    public final void updateBounds() {
        minKey = 0;
        RangeItem first = (RangeItem) getFirstChild();
        if (first != null) {
            minKey = first.getKey();
        }
        // With no children both bounds stay 0, so the next findByKey refreshes again.
        maxKey = minKey;
        RangeItem last = (RangeItem) getLastChild();
        if (last != null) {
            maxKey = last.getKey();
        }
    }

    @Override
    public final void reset() {
        // Clearing minKey makes the next findByKey rebuild the range.
        super.reset();
        minKey = 0;
    }

    public SortedRangeList(Pair4 pair, KeyedStreamSource source) {
        super(pair, source);
    }
}
