package unnamed;

import java.util.AbstractList;

/**
 * Implements List.get with a range check on top of {@link #getItem(int)}.
 */
public abstract class IndexedList2 extends AbstractList<Object> {
    @Override
    public Object get(int idx) {
        // size() is read on every call, so the bound follows the list's current size.
        if (idx < 0 || idx >= size()) {
            throw new IndexOutOfBoundsException();
        }
        return getItem(idx);
    }

    /**
     * Gets the indexed item. When called from {@link #get(int)}, the index is
     * non-negative and less than {@code size()}.
     *
     * @param idx non-negative index
     * @return the item at index {@code idx}
     */
    public abstract Object getItem(int idx);
}
