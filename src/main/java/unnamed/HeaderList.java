/*
 * Stores header pairs in one flat array that alternates name and value, so pair i sits at indexes
 * 2i and 2i+1. Lookup by name is case-insensitive and scans from the end. Equality, hashing,
 * iteration and printing all use the array in its given order, and printing masks sensitive
 * values.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class HeaderList
        implements Iterable, MappedMarker {
    /**
     * A shared instance with no pairs.
     */
    public static final HeaderList EMPTY = new HeaderList(new String[0]);

    public final String[] namesAndValues;

    public HeaderList(String[] namesAndValues) {
        namesAndValues.getClass();

        this.namesAndValues = namesAndValues;
    }

    /**
     * Walks the names from the last pair down to the first and returns the value of the first
     * case-insensitive match, so the last duplicate wins: for [A, 1, a, 2], findValue("A") returns
     * 2. Returns null when no name matches.
     */
    public final String findValue(String name) {
        String[] namesAndValues = this.namesAndValues;

        int length = namesAndValues.length - 2;
        // progressionLastElement gives the lowest index reached when stepping down by 2 from
        // length toward 0, and that index ends the scan.
        int coerceAtLeast = Ripples.progressionLastElement(length, 0, -2);
        while (coerceAtLeast <= length) {
            if (name.equalsIgnoreCase(namesAndValues[length])) {
                return namesAndValues[length + 1];
            } else {
                if (length != coerceAtLeast) {
                    length -= 2;
                    continue;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    public final String name(int index) {
        // A null from elementOrNull is reported as IndexOutOfBoundsException naming the pair
        // index, not the array index.
        String naV = (String) ArrayUtils.elementOrNull((index * 2), this.namesAndValues);
        if (naV == null) {
            throw new IndexOutOfBoundsException("name[" + index + ']');
        } else {
            return naV;
        }
    }

    /**
     * Returns a builder that holds every name and value in their existing order.
     */
    public final HeaderBuilder namesList() {
        HeaderBuilder list = new HeaderBuilder(3, false);
        List naV = Arrays.asList(this.namesAndValues);

        list.namesAndValues.addAll(naV);
        return list;
    }

    public final String value(int index) {
        String naV = (String) ArrayUtils.elementOrNull((index * 2 + 1), this.namesAndValues);
        if (naV == null) {
            throw new IndexOutOfBoundsException("value[" + index + ']');
        } else {
            return naV;
        }
    }

    /**
     * An exact comparison that is case-sensitive and order-sensitive, unlike findValue.
     */
    public final boolean equals(Object other) {
        return (other instanceof HeaderList)
                && Arrays.equals(this.namesAndValues, ((HeaderList) other).namesAndValues);
    }

    public final int hashCode() {
        return Arrays.hashCode(this.namesAndValues);
    }

    /**
     * The pairs are copied into an array up front, so the iterator reflects the headers as they
     * were at call time.
     */
    public final Iterator iterator() {
        int size = this.size();
        NameValuePair[] pairs = new NameValuePair[size];
        for (int i0 = 0; i0 < size; i0++) {
            String name = this.name(i0);
            String value = this.value(i0);
            pairs[i0] = new NameValuePair(name, value);
        }
        return new SequenceIterator(pairs);
    }

    public final int size() {
        // Integer division drops a trailing unpaired entry: 5 entries give size 2.
        return this.namesAndValues.length / 2;
    }

    public final String toString() {
        StringBuilder sb0 = new StringBuilder();
        int size = this.size();
        for (int header = 0; header < size; header++) {
            String name = this.name(header);
            String value = this.value(header);
            sb0.append(name);
            sb0.append(": ");
            // Values whose names HeaderRedaction marks as sensitive are replaced, so toString
            // never prints them.
            if (HeaderRedaction.isSensitive(name)) {
                value = "\u2588\u2588";
            }
            sb0.append(value);
            sb0.append("\n");
        }
        return sb0.toString();
    }
}
