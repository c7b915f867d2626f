/*
 * Immutable snapshot of a merged navigation history and the index of its current entry. The main
 * constructor allows an empty list only with index -1, and a non-empty list only with an index
 * inside its bounds; anything else fails. The no-argument constructor builds the empty state, and
 * equals and hashCode cover both fields.
 */
package unnamed;

import java.util.List;

public final class NavigationEventHistory {
    public final List mergedHistory;

    public final int currentIndex;

    public NavigationEventHistory() {
        this(-1, EmptyList.INSTANCE);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || NavigationEventHistory.class != other.getClass()) {
            return false;
        }
        NavigationEventHistory history = (NavigationEventHistory) other;
        return this.currentIndex == history.currentIndex && Objects2.areEqual(this.mergedHistory, history.mergedHistory);
    }

    @Override
    public final int hashCode() {
        return this.mergedHistory.hashCode() + (this.currentIndex * 31);
    }

    @Override
    public final String toString() {
        return "NavigationEventHistory(currentIndex=" + this.currentIndex + ", mergedHistory=" + this.mergedHistory + ")";
    }

    public NavigationEventHistory(int i, List list) {
        this.mergedHistory = list;
        this.currentIndex = i;
        // For example, a three-element list accepts indices 0 to 2, while index 3, or -1 with a
        // non-empty list, fails.
        if (list.isEmpty() && i == -1) {
            return;
        }
        if (!list.isEmpty()) {
            int size = list.size();
            if (i >= 0 && i < size) {
                return;
            }
        }

        Log3.fail(HashUtil2.buildMessage(i, "Invalid 'NavigationEventHistory' state:  'currentIndex' must be within the bounds of 'mergedHistory' (or -1 if empty). Received: currentIndex = '", "', bounds = '"), ListUtils.indices(list), "'.");
        throw null;
    }
}
