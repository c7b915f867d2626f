/*
 * Supplier that pairs a value entry with an index; get returns only the entry.
 */
package unnamed;

public final class IndexedValue implements Supplier2 {
    public final int index;
    public final ValueEntry value;

    public IndexedValue(ValueEntry entry, int index) {
        this.index = index;
        this.value = entry;
    }

    @Override
    public final Object get() {
        int index = this.index;
        return this.value;
    }
}
