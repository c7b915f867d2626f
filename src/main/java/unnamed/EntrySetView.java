/*
 * Entry-set view over a BaseMultimap. size, isEmpty, clear and iteration forward to the map, and
 * membership is checked against the entries of the map's store. Removals go through the map's
 * FrozenMultimap so that its cachedSize stays in step. removeAll and retainAll first try the
 * inherited implementations and fall back to element-by-element work when those throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class EntrySetView extends AbstractItemList {
    public final BaseMultimap map;

    public EntrySetView(BaseMultimap map) {
        super(1);
        this.map = map;
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public boolean contains(Object obj) {
        Collection entrySet = this.map.store.entrySet();
        // Throws NullPointerException here if the store's entrySet is null, before the guarded
        // lookup below.
        entrySet.getClass();

        boolean z;
        try {
            // A lookup that throws ClassCastException or NullPointerException for an unsupported
            // or null argument is reported as not contained instead of propagating.
            z = entrySet.contains(obj);
        } catch (ClassCastException | NullPointerException unused) {
            z = false;
        }

        return z;
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return new EntryIterator(this.map);
    }

    @Override
    public boolean remove(Object obj) {
        if (!this.contains(obj)) {
            return false;
        } else {
            Map.Entry entry = (Map.Entry) obj;
            Objects.requireNonNull(entry);

            // Removal goes through the multimap's inner KeyedMap and drops the whole value
            // collection for the entry's key, not just one value.
            FrozenMultimap multimap = this.map.multimap;

            Object key = entry.getKey();
            KeyedMap keyedMap = multimap.map;
            keyedMap.getClass();

            Object value;
            try {
                value = keyedMap.remove(key);
            } catch (ClassCastException | NullPointerException e) {
                value = null;
            }

            Collection value2 = (Collection)value;
            if (value2 != null) {
                int size = value2.size();
                // Clearing the removed collection and subtracting its size keeps cachedSize in
                // step; for example, a key holding 3 values lowers it by 3.
                value2.clear();
                multimap.cachedSize -= size;
            }

            return true;
        }
    }

    @Override
    public boolean removeAll(Collection collection) {
        boolean modified = false;
        try {
            collection.getClass();
            return super.removeAll((Collection)collection);
        } catch (UnsupportedOperationException e) {
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                modified |= this.remove((Object) next);
            }
            return modified;
        }
    }

    @Override
    public boolean retainAll(Collection collection) {
        try {
            collection.getClass();
            return super.retainAll((Collection) collection);
        } catch (UnsupportedOperationException e) {
            // Presizes the key set: under 3 elements gives size+1, otherwise size/0.75 rounded up
            // (10 becomes 14), capped at Integer.MAX_VALUE at 1073741824 or more.
            int size = collection.size();
            if (size < 3) {
                BaseSnapshot.checkNonNegative(size, "expectedSize");
                size++;
            }
            else if (size < 1073741824) {
                size = (int) Math.ceil(size / 0.75);
            }
            else {
                size = Integer.MAX_VALUE;
            }

            HashSet hashSet = new HashSet(size);
            for (Object next : collection) {
                if (this.contains((Object) next) && (next instanceof Map.Entry)) {
                    Object key = ((Map.Entry<?, ?>) next).getKey();
                    hashSet.add(key);
                }
            }

            return ((AbstractItemList) this.map.keySet()).retainAll(hashSet);
        }
    }

    @Override
    public int size() {
        return this.map.store.size();
    }
}
