/*
 * Exposes one slot of a HashTableStorage's parallel keys and values arrays as a Map.Entry. The
 * constructor records the storage's modCount, and getKey, getValue and setValue check it first, so
 * a later change to modCount makes the entry throw ConcurrentModificationException. equals and
 * hashCode compare or combine the current key and value.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class BackingMapEntry implements Map.Entry, MapEntry2 {
    public final HashTableStorage map;
    /**
     * Copy of map.modCount taken at construction; checkModCount compares the live count against
     * it.
     */
    public final int expectedModCount;
    public final int index;

    public BackingMapEntry(HashTableStorage linearMap, int index) {
        // Throws NullPointerException on a null storage before any field is set.
        linearMap.getClass();
        map = linearMap;
        this.index = index;
        expectedModCount = linearMap.modCount;
    }

    public final void checkModCount() {
        if (map.modCount != expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) other;
            if (Objects2.areEqual(entry.getKey(), getKey()) && Objects2.areEqual(entry.getValue(), getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        checkModCount();
        return map.keys[index];
    }

    @Override
    public final Object getValue() {
        checkModCount();
        Object[] values = map.values;
        values.getClass();
        return values[index];
    }

    @Override
    public final int hashCode() {
        Object key = getKey();
        // A null key or value counts as 0; key hash 5 and value hash 3 give 5 ^ 3 = 6.
        int hashCode = key != null ? key.hashCode() : 0;
        Object value = getValue();
        return (value != null ? value.hashCode() : 0) ^ hashCode;
    }

    @Override
    public final Object setValue(Object value) {
        checkModCount();
        HashTableStorage hashTableStorage = map;
        hashTableStorage.checkIsMutable();
        Object[] values = hashTableStorage.values;
        // The values array is created on first write and sized to the keys array, so index is
        // valid in both.
        if (values == null) {
            int length = hashTableStorage.keys.length;
            if (length < 0) {
                Logger3.fail("capacity must be non-negative.");
                return null;
            }
            values = new Object[length];
            hashTableStorage.values = values;
        }
        Object previous = values[index];
        values[index] = value;
        return previous;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
