/*
 * A slot keyed by an entry that orders slots by that key. Once its entry is disposed, the slot
 * removes itself from its DocumentListAdapter ancestor. Otherwise, refresh() copies a count from
 * the linked slot reference into its own counter.
 */
package unnamed;

public final class SortableSlot extends AbstractSlot implements Comparable, Refreshable {
    public final KeyedEntry key;
    /**
     * Holds the last count written by refresh(), starting at 0.
     */
    public final PrimitiveValueField counter = new PrimitiveValueField(this, 0, 0);
    public SlotReference reference;

    public SortableSlot(KeyedEntry keyedEntry) {
        super(4);
        this.key = keyedEntry;
    }

    @Override
    public final boolean isReleased() {
        DisposableEntry entry = this.key;
        // A slot with no key counts as released, the same as one whose entry is disposed.
        return entry == null || entry.isDisposed();
    }

    @Override
    public final int compareTo(Object obj) {
        SortableSlot other = (SortableSlot) obj;
        // Comparing against null returns -1, so a null element sorts after every slot.
        if (other == null) {
            return -1;
        }
        return ItemComparator.compare(this.key, other.key);
    }

    @Override // unnamed.Refreshable
    public final void refresh() {
        int count = 0;
        // A disposed key removes the slot from the nearest DocumentListAdapter ancestor and skips
        // the counter update. Without such an ancestor, the slot stays where it is.
        if (this.key.isDisposed()) {
            SlotContainer container = (DocumentListAdapter) findAncestor(DocumentListAdapter.class);
            if (container != null) {
                container.removeSlot(this);
                return;
            }
            return;
        }
        // A missing reference or value resets the counter to 0 instead of keeping the old count.
        SlotReference slotReference = this.reference;
        if (slotReference != null) {
            ValueHolder4 counterValue = slotReference.value;
            if (counterValue != null) {
                count = counterValue.get();
            }
        }
        this.counter.set(count);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        KeyedEntry keyedEntry = this.key;
        // Renders the key followed by the counter in braces, and prints "null" in place of a
        // missing key.
        return sb.append(keyedEntry != null ? keyedEntry.getKey() : null).append(" {").append(this.counter).append("}").toString();
    }
}
