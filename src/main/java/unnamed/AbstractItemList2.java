/*
 * Abstract iterable whose subclasses supply the iterator, plus two static helpers that find or
 * remove a ListItem by reference identity (==) rather than by equals.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractItemList2 implements Iterable {
    public abstract Iterator createIterator();

    /**
     * Scans forward from fromIndex and returns the first index whose element is the same object as
     * item, or -1. A fromIndex at or past size returns -1 at once. For example, size 3 and
     * fromIndex 1 checks only indexes 1 and 2. A negative fromIndex makes list.get throw.
     */
    public static int indexOfItem(List list, ListItem item, int fromIndex) {
        int size = list.size();
        if (fromIndex < size) {
            while (true) {
                int next = fromIndex + 1;
                if (list.get(fromIndex) == item) {
                    return fromIndex;
                }
                if (next >= size) {
                    break;
                }
                fromIndex = next;
            }
        }
        return -1;
    }

    /**
     * Removes only the first element of block.items identical to item, using the iterator's remove
     * during the scan, then stops. Nothing changes if item is absent.
     */
    public static void removeItem(BlockNode block, ListItem item) {
        Iterator<Object> it = block.items.iterator();
        while (it.hasNext()) {
            if (((ListItem) it.next()) == item) {
                it.remove();
                return;
            }
        }
    }
}
