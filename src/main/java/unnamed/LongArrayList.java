/*
 * Growable list of primitive longs. add appends, enlarging the backing array by about half when it
 * is full. equals, hashCode and toString look only at the first size slots.
 */
package unnamed;

import java.util.Arrays;

/**
 * Dynamic array that can store long elements.
 */
public final class LongArrayList {

    /**
     * Default capacity is 16 slots.
     */
    public LongArrayList() {
        this(16);
    }

    /**
     * A zero capacity reuses ch3.a rather than allocating a new array.
     */
    public LongArrayList(int sInitialCapacity) {
        this.elements = sInitialCapacity == 0 ? ch3.a : new long[sInitialCapacity];
    }

    /**
     * Number of stored elements; slots from size up to elements.length are spare.
     */
    public int size;
    public long[] elements;

    public final void add(long element) {
        int requiredCapacity = size + 1;
        if (elements.length < requiredCapacity) {
            // grow the array by 50%
            int newSize = Math.max(requiredCapacity, elements.length * 3 / 2);
            // Example: a full 16-slot array grows to max(17, 24) = 24. A 1-slot array grows to
            // max(2, 1) = 2, which is why requiredCapacity acts as the floor.
            elements = Arrays.copyOf(elements, newSize);
        }
        elements[size] = element;
        size += 1;
    }

    /**
     * Equal only to another LongArrayList with the same size and the same values in the compared
     * slots; spare capacity is ignored. The indices come from w10.Z(0, size) and are walked from u
     * to v inclusive.
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof LongArrayList) {
            LongArrayList other = (LongArrayList) o;
            if (other.size == size) {
                long[] elements = this.elements;
                long[] otherElements = other.elements;
                dm2 range = w10.Z(0, size);
                for (int i = range.u; i <= range.v; i++) {
                    if (elements[i] != otherElements[i]) return false;
                }
            } else {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Adds 31 times each element's hash, so the sum ignores order: [1, 2] and [2, 1] hash alike.
     */
    @Override
    public final int hashCode() {
        int result = 0;
        long[] elements = this.elements;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            result += Long.hashCode(elements[i]) * 31;
        }
        return result;
    }

    /**
     * Renders the stored elements as, for example, [1, 2, 3]; an empty list gives [].
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        long[] elements = this.elements;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            // truncation branch; i is never -1
            if (i == -1) {
                builder.append("...");
                return builder.toString();
            }
            if (i != 0) {
                builder.append(", ");
            }
            builder.append(elements[i]);
        }
        builder.append("]");
        return builder.toString();
    }
}
