/*
 * Identifier that pairs a label with an id whose low 16 bits are cleared; equality and hashing use
 * only the masked id, and ordering compares its upper 16 bits.
 */
package unnamed;

import java.util.Objects;

public final class ResourceId implements Comparable {

    public final String label;
    public final int id;

    public ResourceId(int id, String label) {
        // The mask -65536 keeps bits 16 to 31, so 0x7F0A1234 is stored as 0x7F0A0000.
        this.id = (-65536) & id;
        this.label = label;
    }

    @Override
    public final int compareTo(Object other) {
        ResourceId resourceId = (ResourceId) other;
        // The arithmetic shift keeps the sign, so ids with the top bit set sort first.
        return Integer.compare(this.id >> 16, resourceId.id >> 16);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other != null) {
            Class otherClass = other.getClass();
            if (ResourceId.class == otherClass) {
                ResourceId resourceId = (ResourceId) other;
                if (this.id == resourceId.id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object[] objArr = {Integer.valueOf(this.id)};
        return Objects.hash(objArr);
    }

    @Override
    public final String toString() {
        return String.format("0x%08x", Integer.valueOf(this.id)) + ":" + this.label;
    }
}
