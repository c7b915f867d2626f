/*
 * Presents a MutableObjectSet as a java.util.Set by forwarding each operation. Both fields refer
 * to the same set: reads go through set and writes through mutableSet. Bulk operations compare the
 * size before and after, so they return true only if the set actually changed. retainAll works
 * directly on the set's storage: it scans the metadata words, with one byte per slot and eight
 * slots per word, and removes entries by slot index.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ObjectSetView implements MappedMarker, Set, MutableSetMarker {

    public final MutableObjectSet set;
    public final MutableObjectSet mutableSet;

    public ObjectSetView(MutableObjectSet set) {
        this.set = set;
        this.mutableSet = set;
    }

    @Override
    public final boolean add(Object obj) {
        return this.mutableSet.add(obj);
    }

    @Override
    public final boolean addAll(Collection collection) {
        // getClass throws NullPointerException for a null collection; the other bulk methods and
        // toArray use the same check.
        collection.getClass();
        Iterable iterable = (Collection) ((Iterable) collection);
        MutableObjectSet objectSet = this.mutableSet;
        int i = objectSet.size;
        // Inserting a duplicate leaves the size unchanged, so adding only existing elements
        // returns false.
        for (Object next : iterable) {
            objectSet.insert(next);
        }
        return i != objectSet.size;
    }

    @Override
    public final void clear() {
        this.mutableSet.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.set.contains(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        collection.getClass();
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!this.set.contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ObjectSetView.class != obj.getClass()) {
            return false;
        }
        ObjectSetView other = (ObjectSetView) obj;
        return this.set.equals(other.set);
    }

    @Override
    public final int hashCode() {
        return this.set.hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.set.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        // The iterator wraps this view, not the underlying set directly.
        return new WrappedIterator(this);
    }

    @Override
    public final boolean remove(Object obj) {
        return this.mutableSet.remove(obj);
    }

    @Override
    public final boolean removeAll(Collection collection) {
        collection.getClass();
        Iterable iterable = (Iterable) collection;
        MutableObjectSet objectSet = this.mutableSet;
        int i = objectSet.size;
        // Keys that are absent do not change the size, so removing only missing elements returns
        // false.
        for (Object obj : iterable) {
            objectSet.removeKey(obj);
        }
        return i != objectSet.size;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        collection.getClass();
        MutableObjectSet objectSet = this.mutableSet;
        Object[] keys = objectSet.keys;
        int i = objectSet.size;
        long[] metadata = objectSet.metadata;
        // Words 0 through metadata.length - 2 are scanned, and the final word is never read.
        int length = metadata.length - 2;
        if (length >= 0) {
            int i2 = 0;
            // Walks the metadata groups of eight slots and drops every full slot whose key is not retained.
            while (true) {
                long j = metadata[i2];
                // A word is skipped when each of its bytes has its top bit set and its bottom bit
                // clear; a full slot needs the top bit clear, so such a word holds none.
                if ((((~j) << 7) & j & -9187201950435737472L) != -9187201950435737472L) {
                    // i3 is 8 for every group but the last one, where (~(i2 - length)) >>> 31 is 1
                    // and only 7 slots are read. The loop then stops at the check below.
                    int i3 = 8 - ((~(i2 - length)) >>> 31);
                    for (int i4 = 0; i4 < i3; i4++) {
                        // A low byte under 128 marks a full slot, whose key is at index group*8 +
                        // slot; shifting j by 8 moves to the next slot.
                        if ((j & 255) < 128) {
                            int i5 = (i2 << 3) + i4;
                            if (!CollectionUtils.contains((Iterable) collection, keys[i5])) {
                                objectSet.removeAt(i5);
                            }
                        }
                        j >>= 8;
                    }
                    if (i3 != 8) {
                        break;
                    }
                }
                if (i2 == length) {
                    break;
                }
                i2++;
            }

        }
        // The size is compared as in addAll, so keeping every element returns false.
        return i != objectSet.size;
    }

    @Override
    public final int size() {
        return this.set.size;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        array.getClass();
        return ValueUtils.toTypedArray(this, array);
    }

    @Override
    public final String toString() {
        return this.set.toString();
    }

    @Override
    public final Object[] toArray() {
        return ValueUtils.toObjectArray(this);
    }
}
