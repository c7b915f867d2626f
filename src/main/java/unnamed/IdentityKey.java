/*
 * Map key that compares its wrapped callback by reference, not by equals, and hashes it together
 * with this class.
 */
package unnamed;

public final class IdentityKey {
    public final SuspendCallback owner;

    public IdentityKey(SuspendCallback owner) {
        this.owner = owner;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IdentityKey)) {
            return false;
        }
        IdentityKey identityKey = (IdentityKey) other;
        // Two keys that wrap distinct but equal callbacks stay different.
        return this.owner == identityKey.owner;
    }

    @Override
    public final int hashCode() {
        return ObjectHashing.hashWithClass(this.owner, IdentityKey.class);
    }
}
