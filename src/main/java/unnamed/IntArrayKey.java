/*
 * Equality compares contents through Checks.arraysEqual, and the hash folds the elements from last
 * to first.
 */
package unnamed;

/** Wraps an int array for use as a key. */
public final class IntArrayKey {
    public int[] elements;

    @Override
    public final boolean equals(Object object) {
        // Null and other types both return false.
        if(!(object instanceof IntArrayKey)) {
            return false;
        }

        IntArrayKey key = (IntArrayKey)object;
        return Checks.arraysEqual(this.elements, key.elements);
    }

    @Override
    public final int hashCode() {
        int[] elements = this.elements;
        if (elements == null) {
            return 0;
        }

        // Seeding with length+1 keeps an empty array's hash (1) apart from null's (0). For [2],
        // the hash is (257*1)... no, the seed is 2, so (257*2)^2 = 514^2 = 512.
        int hash = elements.length + 1;

        for (int element = elements.length - 1; element >= 0; --element) {
            int value = elements[element];
            hash = 257 * hash ^ value;
        }

        return hash;
    }

    @Override
    public final String toString() {
        // A null array throws NullPointerException here, unlike equals and hashCode.
        int[] elements = this.elements;
        // Requires a non-null array.
        if (elements.length == 0) {
            return "[]";
        }
        String value = "[" + elements[0];

        for (int element = 1; element < elements.length; ++element) {
            value = JsonResponses.builderOf(value, ", ").append(elements[element]).toString();
        }

        return value + "]";
    }
}
