/*
 * Map entry holding a key and a RangeTracker value, with next and prev links for chaining entries;
 * setValue always throws.
 */
package unnamed;

import java.util.Map;

/**
 * An immutable map entry that links to neighbouring entries.
 */
public final class KeyValueEntry implements Map.Entry {

    public final Object key;
    public final RangeTracker value;

    public KeyValueEntry next;
    public KeyValueEntry prev;

    /**
     * The key is accepted as a RangeKey but stored and returned as Object.
     */
    public KeyValueEntry(RangeKey key, RangeTracker value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final Object setValue(Object value) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return key + "=" + value;
    }

    @Override
    public final int hashCode() {
        // XORs the key and value hashes, so both must be non-null.
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public final boolean equals(final Object that) {
        if (that == this) return true;
        if (!(that instanceof KeyValueEntry)) return false;
        KeyValueEntry thatEntry = (KeyValueEntry) that;

        // Keys compare with equals but values by reference, so two entries with distinct but equal
        // trackers are unequal. Only KeyValueEntry instances can ever be equal here, not other
        // Map.Entry types.
        return key.equals(thatEntry.key) &&
                value == thatEntry.value;
    }
}
