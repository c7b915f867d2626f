/*
 * Read-only Map.Entry holding a fixed key and value, with behaviour chosen by an integer kind. For
 * kind 0, equality, hashing and toString follow the Map.Entry contract: equal to any entry with
 * matching key and value, hash is key hash XOR value hash, text is key=value. Other kinds fall
 * back to Object identity equality, identity hash and the default toString, while key and value
 * access is the same for every kind. setValue throws for every kind.
 */
package unnamed;

import java.util.Map;

public class ImmutableEntry implements Map.Entry, ReadOnlyMarker {
    public final int kind;
    public final Object key;
    public final Object value;

    public ImmutableEntry(int kind, Object key, Object value) {
        this.kind = kind;
        this.key = key;
        this.value = value;
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        Map.Entry entry;
        switch (this.kind) {
            case 0:
                if (other instanceof Map.Entry) {
                    entry = (Map.Entry) other;
                } else {
                    entry = null;
                }
                // A non-entry argument becomes null and fails here; key and value are both
                // compared through Objects2.equal.
                if (entry == null || !Objects2.equal(entry.getKey(), this.key) || !Objects2.equal(entry.getValue(), getValue())) {
                    return false;
                }
                return true;
            default:
                return super.equals(other);
        }
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        switch (this.kind) {
            case 0:
                return this.key;
            default:
                return this.key;
        }
    }

    @Override // java.util.Map.Entry
    public Object getValue() {
        switch (this.kind) {
            case 0:
                return this.value;
            default:
                return this.value;
        }
    }

    @Override // java.lang.Object
    public int hashCode() {
        switch (this.kind) {
            case 0:
                Object key = this.key;
                // A null key or value contributes 0, so an entry with both null hashes to 0, and
                // XOR keeps the result symmetric in key and value.
                int valueHash = 0;
                int keyHash;
                if (key != null) {
                    keyHash = key.hashCode();
                } else {
                    keyHash = 0;
                }
                // Reads through getValue, which is not final, as equals and toString also do.
                Object value = getValue();
                if (value != null) {
                    valueHash = value.hashCode();
                }
                return keyHash ^ valueHash;
            default:
                return super.hashCode();
        }
    }

    @Override // java.util.Map.Entry
    public Object setValue(Object value) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.kind) {
            case 0:
                return this.key + "=" + getValue();
            default:
                return super.toString();
        }
    }
}
