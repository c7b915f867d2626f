/*
 * Immutable string multimap built once from a Map of String keys to String lists. In
 * case-insensitive mode, entries are first merged through a ListMultiMap, and lists whose key is
 * already present are concatenated. Keys and copied value lists are stored in parallel arrays,
 * indexed by a bucket table plus a next-chain array. Lookups hash with hashOf, mask into the
 * bucket table and walk the chain, comparing keys with matchesKey under the same case flag.
 * Equality and hashing work on the case flag plus the entry set, so any MultiValueMap with the
 * same flag and entries compares equal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HeaderMultiMap implements MultiValueMap {
    public static final int ZERO = 0;
    public final boolean caseInsensitive;
    /**
     * Bucket heads, indexed by hash & (length - 1). Each slot holds the index of the most recently
     * inserted key in that bucket, or -1 when the bucket is empty.
     */
    public final int[] buckets;
    /**
     * Chain links parallel to keys: next[i] is the index of the next key in the same bucket, and
     * -1 ends the chain.
     */
    public final int[] next;
    /**
     * Count of stored keys, which is also the length of keys, values and next.
     */
    public final int size;
    public final String[] keys;
    public final List[] values;

    public HeaderMultiMap(boolean caseInsensitive, Map map) {
        this.caseInsensitive = caseInsensitive;
        // An empty source gives zero-length arrays. findValues checks size first, because masking
        // into a zero-length bucket table would index out of bounds.
        if (map.isEmpty()) {
            this.size = ZERO;
            this.keys = new String[ZERO];
            this.values = new List[ZERO];
            this.buckets = new int[ZERO];
            this.next = new int[ZERO];
            return;
        }
        // Case-sensitive path: entries are stored directly, in the source map's iteration order.
        if (!this.caseInsensitive) {
            int count = map.size();
            this.size = count;
            this.keys = new String[count];
            this.values = new List[count];
            int tableSize = Hashes.tableSize(count);
            int[] bucketArray = new int[tableSize];
            for (int i = ZERO; i < tableSize; i++) {
                // -1 marks an empty bucket; the lookup loop stops at the first negative index.
                bucketArray[i] = -1;
            }
            this.buckets = bucketArray;
            int[] nextArray = new int[this.size];
            for (int i = ZERO; i < this.size; i++) {
                nextArray[i] = -1;
            }
            this.next = nextArray;
            int index = ZERO;
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                List list = (List) entry.getValue();
                this.keys[index] = key;
                List[] valueArray = this.values;
                int valueCount = list.size();
                // Each value list is copied into a new ArrayList, so later changes to the source
                // list are not seen here. The cast means a non-String element throws
                // ClassCastException.
                ArrayList copy = new ArrayList(valueCount);
                for (int j = ZERO; j < valueCount; j++) {
                    copy.add((String) list.get(j));
                }
                valueArray[index] = copy;
                int bucket = hashOf(key) & (tableSize - 1);
                int[] bucketTable = this.buckets;
                int[] chain = this.next;
                // New keys go to the head of their chain. For example, if keys 0 and 2 both fall
                // in bucket 3, buckets[3] ends as 2, next[2] is 0 and next[0] is -1.
                chain[index] = bucketTable[bucket];
                bucketTable[bucket] = index;
                index++;
            }
            return;
        }
        // Case-insensitive path: entries are merged before building. When merged.get finds a list
        // for the key, the lists are concatenated, so the stored count comes from merged.size
        // rather than map.size.
        ListMultiMap merged = MultiMaps.newListMultiMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            List list = (List) entry.getValue();
            List existing = (List) merged.get(key);
            if (existing != null) {
                merged.put(key, CollectionUtils.concat(existing, list));
            } else {
                merged.put(key, list);
            }
        }
        // The arrays and table below are built exactly as in the case-sensitive path, but from the
        // merged entries.
        int count = merged.size;
        this.size = count;
        this.keys = new String[count];
        this.values = new List[count];
        int tableSize = Hashes.tableSize(count);
        int[] bucketArray = new int[tableSize];
        for (int i = ZERO; i < tableSize; i++) {
            bucketArray[i] = -1;
        }
        this.buckets = bucketArray;
        int[] nextArray = new int[this.size];
        for (int i = ZERO; i < this.size; i++) {
            nextArray[i] = -1;
        }
        this.next = nextArray;
        int index = ZERO;
        for (Map.Entry entry : (Iterable<Map.Entry>) (EntrySetView) merged.entrySet()) {
            String key = (String) entry.getKey();
            List list = (List) entry.getValue();
            this.keys[index] = key;
            List[] valueArray = this.values;
            int valueCount = list.size();
            ArrayList copy = new ArrayList(valueCount);
            for (int j = ZERO; j < valueCount; j++) {
                copy.add((String) list.get(j));
            }
            valueArray[index] = copy;
            int bucket = hashOf(key) & (tableSize - 1);
            int[] bucketTable = this.buckets;
            int[] chain = this.next;
            chain[index] = bucketTable[bucket];
            bucketTable[bucket] = index;
            index++;
        }
    }

    /**
     * The case-insensitive hash applies the String.hashCode formula to lower-cased characters, so
     * keys that differ only in case share a bucket. For example, "Ab" and "ab" both give 97*31+98
     * = 3105.
     */
    public final int hashOf(String key) {
        if (this.caseInsensitive) {
            int length = key.length();
            int i = ZERO;
            for (int i2 = ZERO; i2 < length; i2++) {
                i = (i * 31) + Character.toLowerCase(key.charAt(i2));
            }
            return i;
        }
        return key.hashCode();
    }

    @Override
    public final boolean hasKey() {
        // Reports the case mode; equals compares it against the other map's hasKey.
        return this.caseInsensitive;
    }

    @Override
    public final Set names() {
        if (this.size == 0) {
            return EmptySet.EMPTY;
        }
        // Keys come out in storage order, because LinkedHashSet keeps insertion order.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        int i = this.size;
        for (int i2 = ZERO; i2 < i; i2++) {
            linkedHashSet.add(this.keys[i2]);
        }
        return linkedHashSet;
    }

    @Override
    public final List getValues(String key) {
        return findValues(key);
    }

    @Override
    public final Set entrySet() {
        int i = this.size;
        if (i == 0) {
            return EmptySet.EMPTY;
        }
        // A new set is built on each call. Every HeaderEntry pairs a key with its stored list
        // rather than a further copy.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (int i2 = ZERO; i2 < i; i2++) {
            linkedHashSet.add(new HeaderEntry(this.keys[i2], this.values[i2]));
        }
        return linkedHashSet;
    }

    @Override
    public final void writeEntries(Continuation3 visitor) {
        for (int i = ZERO; i < this.size; i++) {
            // Passes each key with its value list to the visitor, in storage order.
            visitor.add(this.keys[i], this.values[i]);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof MultiValueMap) {
            MultiValueMap otherValues = (MultiValueMap) other;
            // Both the case mode and the entry sets must match, so the same entries under
            // different modes are unequal.
            return this.caseInsensitive == otherValues.hasKey() && entrySet().equals(otherValues.entrySet());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // 961 is 31*31; it mixes the case flag into the entry-set hash so the two modes usually
        // hash apart.
        return entrySet().hashCode() + Boolean.hashCode(this.caseInsensitive) * 961;
    }

    @Override
    public String toString() {
        boolean caseSensitive;
        StringBuilder sb = new StringBuilder("StringValues(case=");
        // The printed flag is the inverse of caseInsensitive, so a case-insensitive map prints
        // case=false.
        if (this.caseInsensitive) {
            caseSensitive = false;
        } else {
            caseSensitive = true;
        }
        sb.append(caseSensitive);
        sb.append(") ");
        sb.append(entrySet());
        return sb.toString();
    }

    /**
     * Returns the stored list for the key, or null when no key in its bucket chain matches.
     */
    public final List findValues(String key) {
        if (this.size == 0) {
            return null;
        }
        int hashOf = hashOf(key);
        int[] bucketTable = this.buckets;
        // The index starts at the bucket head for the masked hash and follows next[] until -1.
        for (int i = bucketTable[hashOf & (bucketTable.length - 1)]; i >= 0; i = this.next[i]) {
            if (StartsWithKt.matchesKey(this.keys[i], key, this.caseInsensitive)) {
                return this.values[i];
            }
        }
        return null;
    }

    @Override
    public final String get(String key) {
        List found = findValues(key);
        if (found != null) {
            // A found key yields the first value of its list; a missing key yields null.
            return (String) CollectionUtils.first(found);
        }
        return null;
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }
}
