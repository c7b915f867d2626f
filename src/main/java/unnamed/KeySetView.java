/*
 * Set view of an IndexedMap's keys. Queries, removals and iteration go straight to the map, so
 * changes made through the view change the map, while add and addAll throw
 * UnsupportedOperationException. equals and hashCode follow the usual Set rules: they compare size
 * and membership and sum the key hashes.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class KeySetView implements Set {
    public final IndexedMap map;

    public KeySetView(IndexedMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.containsAllKeys(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        IndexedMap map = this.map;
        if (this == obj) {
            return true;
        }
        if (obj instanceof Set) {
            try {
                Set set = (Set) obj;
                // Equal when the sizes match and the map holds every element of the other set. A
                // NullPointerException or ClassCastException raised by that check gives false.
                if (map.count == set.size() && map.containsAllKeys(set)) {
                    return true;
                }
            } catch (NullPointerException | ClassCastException unused) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        IndexedMap map = this.map;
        int i = 0;
        // Sums the key hashes with null counted as 0, so equal sets hash alike whatever their
        // order.
        for (int i2 = map.count - 1; i2 >= 0; i2--) {
            Object key = map.keyAt(i2);
            i += key == null ? 0 : key.hashCode();
        }
        return i;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new IndexedMapIterator(this.map, 0);
    }

    @Override
    public final boolean remove(Object obj) {
        IndexedMap map = this.map;
        // A negative index means the key is absent.
        int e = map.indexOfKey(obj);
        if (e < 0) {
            return false;
        }
        map.removeAt(e);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        IndexedMap map = this.map;
        int i = map.count;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            map.removeKey(it.next());
        }
        // Reports a change by comparing the count before and after, so absent or repeated keys in
        // the argument do not count.
        return i != map.count;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        IndexedMap map = this.map;
        int i = map.count;
        // Walks from the end so that removeAt does not shift entries not yet checked.
        for (int i2 = i - 1; i2 >= 0; i2--) {
            if (!collection.contains(map.keyAt(i2))) {
                map.removeAt(i2);
            }
        }
        return i != map.count;
    }

    @Override
    public final int size() {
        return this.map.count;
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        IndexedMap map = this.map;
        int i = map.count;
        // An array that is too small is replaced by a new one of the same component type, sized to
        // the key count.
        if (objArr.length < i) {
            objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i);
        }
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = map.keyAt(i2);
        }
        // When the array is larger, the slot after the last key is set to null; for example, a
        // 5-slot array with 3 keys gets null at index 3.
        if (objArr.length > i) {
            objArr[i] = null;
        }
        return objArr;
    }

    @Override
    public final Object[] toArray() {
        IndexedMap map = this.map;
        int i = map.count;
        Object[] objArr = new Object[i];
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = map.keyAt(i2);
        }
        return objArr;
    }
}
