/*
 * A multiset that maps each distinct element to a MutableCount and keeps a running total of copies
 * in size. addCopies and removeOne are the primitives behind add, addAll and removeAll, while
 * remove drops every copy of an element at once. Comparisons against another CountingCollection
 * (containsAll, retainAll, equals, isSubsetOf, subtractAll) cast it to AbstractCountingSet and
 * compare counts element by element through getCount. Plain collections are first copied into a
 * HashCountingSet.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

// Multiset backed by a HashMap from element to its MutableCount
public abstract class AbstractCountingSet implements CountingCollection {
    /**
     * Under addCopies and removeOne a key is present only while its count is at least one, so key
     * presence alone answers contains.
     */
    public transient HashMap counts;
    public transient Set elementSet;
    /**
     * Total number of copies over all elements, kept in step with counts by addCopies, removeOne,
     * remove and clear.
     */
    public int size;
    /**
     * Incremented by the mutators, including addCopies calls that change nothing because n is zero
     * or negative.
     */
    public transient int modCount;

    @Override
    public final Iterator iterator() {
        return new CountIterator(this);
    }

    @Override
    public final boolean add(Object element) {
        return addCopies(1, element);
    }

    @Override
    public final boolean addAll(Collection elements) {
        boolean changed = false;
        Iterator it = elements.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            boolean added = addCopies(1, element);
            // changed turns true only when some addCopies call reports a new distinct element; for
            // example, addAll([a]) on {a:1} returns false even though size grows from 1 to 2.
            if (!changed && !added) continue;
            changed = true;
        }
        return changed;
    }

    @Override
    public final boolean contains(Object element) {
        return counts.containsKey(element);
    }

    @Override
    public final boolean containsAll(Collection elements) {
        // Other collections are converted first so both sides are compared by per-element counts.
        if (elements instanceof CountingCollection) {
            return isSubsetOf((CountingCollection) elements);
        }
        HashCountingSet other = new HashCountingSet(elements);
        return isSubsetOf(other);
    }

    @Override
    public final void clear() {
        // The map and the running size are reset together so that size keeps matching the sum of
        // the counts.
        modCount++;
        counts.clear();
        size = 0;
    }

    // Lazily wraps the key set as the element-set view
    public final Set getElementSet() {
        // Built once and cached on the map's keySet; the key set is wrapped in an
        // ElementSetWrapper unless it is already an ElementSet.
        if (elementSet == null) {
            Set keys = counts.keySet();
            if (!(keys instanceof ElementSet)) {
                ElementSetWrapper wrapper = new ElementSetWrapper();
                Objects.requireNonNull(keys, "collection");
                wrapper.source = (Collection) keys;
                keys = wrapper;
            }
            elementSet = keys;
        }
        return elementSet;
    }

    @Override
    public final int hashCode() {
        // Order-independent sum of (key hash XOR count), with a null key hashing to 0; for
        // example, a key hashing to 6 with count 3 adds 6^3 = 5.
        int sum = 0;
        Iterator it = counts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            MutableCount value = (MutableCount) entry.getValue();
            int keyHash = key == null ? 0 : key.hashCode();
            sum += keyHash ^ value.count;
        }
        return sum;
    }

    @Override
    public final boolean isEmpty() {
        return counts.isEmpty();
    }

    @Override
    public final boolean remove(Object element) {
        // Removes every copy, not one: on {a:3, b:1}, remove(a) takes size from 4 to 1.
        MutableCount count = (MutableCount) counts.get(element);
        if (count == null) {
            return false;
        }
        modCount++;
        counts.remove(element);
        size -= count.count;
        return true;
    }

    @Override
    public final boolean removeAll(Collection elements) {
        // A null argument returns false; each element yielded removes a single copy through
        // removeOne, so removeAll([a]) on {a:3} leaves a:2.
        if (elements == null) {
            return false;
        }
        boolean changed = false;
        Iterator it = elements.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            boolean removed = removeOne(element);
            if (!changed && !removed) continue;
            changed = true;
        }
        return changed;
    }

    // Adds n copies of elem; true only when elem was not present before
    public final boolean addCopies(int n, Object elem) {
        HashMap map = counts;
        modCount++;
        if (n > 0) {
            MutableCount mc = (MutableCount) map.get(elem);
            size += n;
            if (mc == null) {
                mc = new MutableCount();
                mc.count = n;
                map.put(elem, mc);
                return true;
            }
            mc.count += n;
        }
        return false;
    }

    // Removes one occurrence
    public final boolean removeOne(Object n) {
        HashMap map = counts;
        MutableCount count = (MutableCount) map.get(n);
        if (count == null) {
            return false;
        }
        modCount++;
        int prev = count.count;
        if (1 < prev) {
            count.count = prev - 1;
            size--;
            return true;
        }
        map.remove(n);
        int sub = count.count;
        size -= sub;
        return true;
    }

    // Collects the copies to drop for each element and removes them
    public final boolean subtractAll(CountingCollection other) {
        AbstractCountingSet intersection = new HashCountingSet();
        Set elements = getElementSet();
        for (Object elem : elements) {
            int c = getCount(elem);
            int oc = ((AbstractCountingSet) other).getCount(elem);
            if (1 <= oc) {
                intersection.addCopies(Math.max(c - oc, 0), elem);
            } else {
                intersection.addCopies(c, elem);
            }
        }
        // If no removals are planned, it returns false without calling removeAll.
        if (!intersection.counts.isEmpty()) {
            return removeAll(intersection);
        }
        return false;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final Object[] toArray(Object[] out) {
        // A too-short array is replaced by a new one of the same component type and length size.
        // Otherwise out is reused and every slot after the last copy is set to null; for example,
        // {a:2, b:1} into length 5 gives a, a, b, null, null in map key order.
        int needed = size;
        Object[] result;
        if (out.length < needed) {
            result = (Object[]) Array.newInstance(out.getClass().getComponentType(), needed);
        } else {
            result = out;
        }
        int idx = 0;
        Iterator it = counts.keySet().iterator();
        while (it.hasNext()) {
            Object elem = it.next();
            int cnt = getCount(elem);
            while (cnt > 0) {
                result[idx] = elem;
                cnt--;
                idx++;
            }
        }
        while (idx < result.length) {
            result[idx] = null;
            idx++;
        }
        return result;
    }

    @Override
    public final Object[] toArray() {
        // Exactly size slots, each element repeated by its count in consecutive slots, in HashMap
        // key order.
        Object[] result = new Object[size];
        int idx = 0;
        Iterator it = counts.keySet().iterator();
        while (it.hasNext()) {
            Object elem = it.next();
            int cnt = getCount(elem);
            while (cnt > 0) {
                result[idx] = elem;
                cnt--;
                idx++;
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        // Entries are written as count:element, joined by commas with no spaces, for example
        // "[2:a,1:b]".
        if (counts.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = getElementSet().iterator();
        while (it.hasNext()) {
            Object elem = it.next();
            sb.append(getCount(elem));
            sb.append(":");
            sb.append(elem);
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public final boolean retainAll(Collection elements) {
        // Retaining is done by subtracting the copies of each element that exceed the other side's
        // count.
        if (elements instanceof CountingCollection) {
            return subtractAll((CountingCollection) elements);
        }
        return subtractAll(new HashCountingSet(elements));
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal totals plus a matching count for every own key are enough, because the other side
        // then has no copies left over for extra keys.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CountingCollection)) {
            return false;
        }
        CountingCollection other = (CountingCollection) obj;
        if (other.size() != size) {
            return false;
        }
        Iterator it = counts.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            int myCount = getCount(key);
            int theirCount = ((AbstractCountingSet) other).getCount(key);
            if (theirCount != myCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * Absent elements report 0, which is what the comparison methods rely on for missing keys.
     */
    public final int getCount(Object elem) {
        MutableCount mc = (MutableCount) counts.get(elem);
        if (mc != null) {
            return mc.count;
        }
        return 0;
    }

    // True when this holds at least as many copies of every element of other
    public final boolean isSubsetOf(CountingCollection other) {
        // Walks only the other side's elements, so an empty other returns true; this {a:2} against
        // other {a:3} returns false.
        AbstractCountingSet that = (AbstractCountingSet) other;
        Set elements = that.getElementSet();
        Iterator it = elements.iterator();
        while (it.hasNext()) {
            Object elem = it.next();
            int myCount = getCount(elem);
            int theirCount = that.getCount(elem);
            if (myCount < theirCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * Neither constructor assigns counts, and every method reads it, so it must be set before any
     * other call.
     */
    public AbstractCountingSet() {
    }

    public AbstractCountingSet(int expectedSize) {
    }
}
