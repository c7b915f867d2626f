/*
 * Pairs an int index with a list, storing both exactly as given.
 */
package unnamed;

import java.util.List;

public final class IndexedItems {
    public final int index;
    public final List items;

    public IndexedItems(int index, List items) {
        this.index = index;
        this.items = items;
    }
}
