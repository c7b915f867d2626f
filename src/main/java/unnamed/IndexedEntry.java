/*
 * Read-only map entry that reads the key and value at one index of an ArrayBackedMap's storage on
 * every call, so it reflects the storage at the time of reading. The key is returned as the stored
 * key's string form. The value is decoded from the stored value's string form, and setValue always
 * throws.
 */
package unnamed;

import java.util.Map;

public final class IndexedEntry implements Map.Entry, ReadOnlyMarker {
    public final int index;
    public final ArrayBackedMap owner;

    public IndexedEntry(ArrayBackedMap owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object getKey() {
        return this.owner.storage.keyAt(this.index).toString();
    }

    @Override
    public final Object getValue() {
        return ArraysKt2.decodeValue(this.owner.storage.valueAt(this.index).toString());
    }

    @Override
    public final Object setValue(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
