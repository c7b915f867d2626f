/*
 * Base for immutable hash sets. construct deduplicates an array in place, building an
 * open-addressed table with linear probing, and picks an empty, singleton or table-backed set by
 * the number of distinct elements. copyOf reuses an existing full immutable set or copies any
 * other collection through construct. asList is computed once and cached, and equals compares
 * sizes and containment, with a hash-code shortcut between table-backed sets.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

public abstract class ImmutableSetBase extends ImmutableCollection implements Set {

    /**
     * Filled on the first asList call and reused afterwards; transient, so Java serialization
     * skips it.
     */
    public transient BaseImmutableList asListCache;

    public static final int ZERO = 0;

    /**
     * Returns the smallest power of two at least double the highest bit of max(setSize, 2) - 1
     * whose 70% load still exceeds the size: setSize 5 gives 8 (5.6 is not below 5), setSize 6
     * gives 16 (5.6 is below 6).
     */
    public static int chooseTableSize(int setSize) {
        int min0 = Math.max(setSize, 2);
        if (min0 < 751619276) {
            int tableSize;
            for (tableSize = Integer.highestOneBit(min0 - 1) << 1; tableSize * 0.7 < min0; tableSize <<= 1) {
            }
            return tableSize;
        }
        // Past the loop's bound the table is pinned at 2^30; anything at or above 2^30 goes to the
        // failure call.
        if (min0 < 1073741824) {
            return 1073741824;
        }
        Logger3.fail("collection too large");
        return 0;
    }

    /**
     * Rewrites objArr in place: the first n slots must be filled, and after the call the distinct
     * elements sit at its front in first-seen order.
     */
    public static ImmutableSetBase construct(int n, Object... objArr) {
        if (n == 0) {
            return ImmutableArrayList.EMPTY;
        }
        if (n != 1) {

            int tableSize = ImmutableSetBase.chooseTableSize(n);
            Object[] tableArray = new Object[tableSize];
            int mask = tableSize - 1;
            int hashCode = 0;
            int setSize = 0;

            for (int i = 0; i < n; ++i) {
                Object object = objArr[i];
                if (object == null) {
                    // A null element is reported with its index and the method returns null
                    // instead of a set.
                    ErrorReporter.report(HashUtil2.concat(i, "at index "));
                    return null;
                }

                int objHashCode = object.hashCode();
                int index = objHashCode;
                // The mixed hash picks the start slot; on a collision with a different element the
                // hash is bumped by one, probing the next slot under the mask.
                int hash = MiscUtils.mixHash(index);

                while (true) {
                    index = hash & mask;
                    Object obj2 = tableArray[index];

                    if (obj2 != null) {
                        // An equal element already in the table means a duplicate; the later copy
                        // is dropped and the first one kept.
                        if (obj2.equals(object)) {
                            break;
                        }
                        ++hash;
                    } else {
                        // New elements are compacted to the front of objArr, and the set's hash
                        // code is the sum of their own hash codes.
                        objArr[setSize++] = object;
                        tableArray[index] = object;
                        hashCode += objHashCode;
                        break;
                    }
                }
            }

            // Slots past the distinct count are nulled so the array holds no stale duplicates.
            Arrays.fill(objArr, setSize, n, null);
            if (setSize == 1) {
                Object ob = objArr[0];
                Objects.requireNonNull(ob);
                return new SingletonSet(ob);
            } else if (ImmutableSetBase.chooseTableSize(setSize) < tableSize / 2) {
                return construct(setSize, objArr);
            } else {
                Object[] outObj2 = objArr;

                int length2 = objArr.length;
                // The element array is trimmed only when less than three quarters of it is used;
                // for a length of 8, a set of 5 is copied (5 < 6) while a set of 6 keeps the
                // array.
                if (setSize < (length2 >> 1) + (length2 >> 2)) {
                    outObj2 = Arrays.copyOf(objArr, setSize);
                }
                return new ImmutableArrayList(hashCode, mask, setSize, outObj2, tableArray);
            }
        } else {
            Object ob2 = objArr[0];
            Objects.requireNonNull(ob2);
            return new SingletonSet(ob2);
        }

    }

    public static ImmutableSetBase copyOf(Collection collection) {
        // A non-sorted immutable set that is not a partial view is returned as-is; any other
        // collection is copied, so construct can reorder and null its array freely.
        if ((collection instanceof ImmutableSetBase) && !(collection instanceof SortedSet)) {

            ImmutableSetBase impl = (ImmutableSetBase) collection;
            if (!impl.isPartialView()) {

                return impl;
            }
        }
        Object[] listArray = collection.toArray();

        return construct(listArray.length, listArray);
    }

    @Override
    public BaseImmutableList asList() {
        BaseImmutableList cached = this.asListCache;
        if (cached == null) {

            cached = createAsList();
            this.asListCache = cached;
        }
        return cached;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ImmutableSetBase) {

            // Two table-backed sets with different hash codes cannot be equal, so this rejects
            // them without scanning elements.
            if ((this instanceof ImmutableArrayList) && (o instanceof ImmutableArrayList) && hashCode() != o.hashCode()) {

                return false;
            }
        }

        if (this != o) {
            if (o instanceof Set) {
                Set set = (Set) o;

                try {
                    // Equal size plus containing every element of the other set means equality; a
                    // NullPointerException or ClassCastException from that check counts as not
                    // equal.
                    if (size() == set.size() &&

                            containsAll(set)) {
                        return true;
                    }
                } catch (NullPointerException | ClassCastException e) {
                }
            }

            return false;
        }
        return true;
    }

    @Override
    public abstract int hashCode();

    public ArrayBackedImmutableList createAsList() {

        // Snapshots the elements into a new array that backs the list view.
        Object[] elements = toArray(ImmutableCollection.EMPTY_ARRAY);

        return BaseImmutableList.create(elements.length, elements);
    }
}
