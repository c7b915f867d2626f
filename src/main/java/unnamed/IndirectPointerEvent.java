/*
 * A value holder for one packed long; equality and hashing depend on that long alone.
 */
package unnamed;

public final class IndirectPointerEvent {
    public final long packedValue;

    public IndirectPointerEvent(final long packedValue) {
        super();
        this.packedValue = packedValue;
    }

    @Override
    public final boolean equals(final Object o) {
        return o instanceof IndirectPointerEvent && this.packedValue == ((IndirectPointerEvent)o).packedValue;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    @Override
    public final String toString() {
        // The printed name differs from the class name: output reads
        // IndirectPointerEventData(packedValue=...).
        return "IndirectPointerEventData(packedValue=" + this.packedValue + ")";
    }
}
