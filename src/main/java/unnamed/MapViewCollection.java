/*
 * Exposes a HashTableStorage as its entry set when kind is 0 and as its key set for any other
 * kind. Each operation goes straight to the map. Lookups and removals go through findKey, which
 * returns a slot index or a negative value when the key is absent, and the entry view also
 * compares the value stored at that slot. Adding is rejected in both views. Removal, clearing and
 * bulk removal or retention act on the map, and each removal path calls checkIsMutable before
 * changing it. Iterators are MapIterator instances created with 0 for entries and 1 for keys.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MapViewCollection extends AbstractSetView {
    /**
     * 0 gives entry semantics and every other value gives key semantics.
     */
    public final int kind;
    public final HashTableStorage map;

    public MapViewCollection(HashTableStorage hashTableStorage, int i) {
        super(0);
        this.kind = i;
        this.map = hashTableStorage;
    }

    /**
     * Both views hold one element per map entry, so both return map.count.
     */
    @Override // unnamed.AbstractSetView
    public final int size() {
        switch (this.kind) {
            case 0:
                return this.map.count;
            default:
                return this.map.count;
        }
    }

    /**
     * Views cannot insert. In the entry view, an argument that is not a Map.Entry fails with
     * ClassCastException and a null entry fails with NullPointerException, in both cases before
     * the UnsupportedOperationException.
     */
    @Override
    public final boolean add(Object obj) {
        switch (this.kind) {
            case 0:
                Map.Entry entry = (Map.Entry) obj;
                entry.getClass();
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Always throws; a null collection gives NullPointerException instead of
     * UnsupportedOperationException.
     */
    @Override
    public final boolean addAll(Collection collection) {
        switch (this.kind) {
            case 0:
                collection.getClass();
                throw new UnsupportedOperationException();
            default:
                collection.getClass();
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        switch (this.kind) {
            case 0:
                this.map.clear();
                break;
            default:
                this.map.clear();
                break;
        }
    }

    /**
     * Anything that is not a Map.Entry is never in the entry view. An entry matches only when its
     * key is found and the stored value equals its value under ObjectsEquality.areEqual.
     */
    @Override
    public final boolean contains(Object obj) {
        HashTableStorage map = this.map;
        switch (this.kind) {
            case 0:
                boolean z = false;
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    map.getClass();
                    // A negative index means the key is absent.
                    int index = map.findKey(entry.getKey());
                    if (index >= 0) {
                        Object[] values = map.valueArray;
                        values.getClass();
                        if (ObjectsEquality.areEqual(values[index], entry.getValue())) {
                            z = true;
                        }
                    }
                }
                return z;
            default:
                return map.containsKey(obj);
        }
    }

    /**
     * The entry view checks the whole collection through the map's containsAllEntries; the key
     * view uses AbstractSetView's implementation.
     */
    @Override
    public boolean containsAll(Collection collection) {
        switch (this.kind) {
            case 0:
                collection.getClass();
                return this.map.containsAllEntries(collection);
            default:
                return super.containsAll(collection);
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (this.kind) {
            case 0:
                return this.map.isEmpty();
            default:
                return this.map.isEmpty();
        }
    }

    /**
     * The second MapIterator argument is 0 for the entry view and 1 for the key view.
     */
    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                HashTableStorage map = this.map;
                map.getClass();
                return new MapIterator(map, 0);
            default:
                HashTableStorage map2 = this.map;
                map2.getClass();
                return new MapIterator(map2, 1);
        }
    }

    /**
     * The key view calls checkIsMutable before every lookup. The entry view calls it only once the
     * argument is known to be a Map.Entry, and returns false without it otherwise.
     */
    @Override
    public final boolean remove(Object obj) {
        HashTableStorage map = this.map;
        switch (this.kind) {
            case 0:
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    map.getClass();
                    map.checkIsMutable();
                    int index = map.findKey(entry.getKey());
                    if (index >= 0) {
                        Object[] values = map.valueArray;
                        values.getClass();
                        if (ObjectsEquality.areEqual(values[index], entry.getValue())) {
                            // Removes only when both key and value match; a key that is present
                            // with a different value leaves the map unchanged and the method
                            // returns false.
                            map.removeEntryAt(index);
                            return true;
                        }
                    }
                }
                return false;
            default:
                map.checkIsMutable();
                int index2 = map.findKey(obj);
                if (index2 < 0) {
                    return false;
                }
                map.removeEntryAt(index2);
                return true;
        }
    }

    /**
     * checkIsMutable runs before the null check on collection and before the call is handed to
     * AbstractSetView.
     */
    @Override
    public final boolean removeAll(Collection collection) {
        switch (this.kind) {
            case 0:
                this.map.checkIsMutable();
                collection.getClass();
                return super.removeAll(collection);
            default:
                this.map.checkIsMutable();
                collection.getClass();
                return super.removeAll(collection);
        }
    }

    /**
     * Same order as removeAll: mutability check, then null check, then the inherited
     * implementation.
     */
    @Override
    public final boolean retainAll(Collection collection) {
        switch (this.kind) {
            case 0:
                this.map.checkIsMutable();
                collection.getClass();
                return super.retainAll(collection);
            default:
                this.map.checkIsMutable();
                collection.getClass();
                return super.retainAll(collection);
        }
    }
}
