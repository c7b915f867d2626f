package unnamed;

import java.util.ArrayList;

public final class PointerInputEventData {
    /**
     * Stored as passed, so later changes to the list change equals and hashCode; it must be
     * non-null.
     */
    public final ArrayList historical;
    public final long originalEventPosition;
    public final long panGestureOffset;
    public final long position;
    public final long positionOnScreen;
    public final boolean down;
    public final boolean activeHover;
    public final long eventId;
    public final float pressure;
    public final float scaleGestureFactor;
    public final long scrollDelta;
    public final int type;
    public final long uptime;

    public PointerInputEventData(long eventId, long uptime, long positionOnScreen, long position,
                                 boolean down, float pressure, int type, boolean activeHover,
                                 ArrayList historical, long scrollDelta, float scaleGestureFactor,
                                 long panGestureOffset, long originalEventPosition) {
        this.eventId = eventId;
        this.uptime = uptime;
        this.positionOnScreen = positionOnScreen;
        this.position = position;
        this.down = down;
        this.pressure = pressure;
        this.type = type;
        this.activeHover = activeHover;
        this.historical = historical;
        this.scrollDelta = scrollDelta;
        this.scaleGestureFactor = scaleGestureFactor;
        this.panGestureOffset = panGestureOffset;
        this.originalEventPosition = originalEventPosition;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PointerInputEventData) {
                PointerInputEventData other = (PointerInputEventData) obj;
                // All thirteen fields take part; positions and deltas are packed longs compared
                // through LongValue.
                return PointerIds.idEquals(this.eventId, other.eventId)
                        && this.uptime == other.uptime
                        && LongValue.equal(this.positionOnScreen, other.positionOnScreen)
                        && LongValue.equal(this.position, other.position)
                        && this.down == other.down
                        && Float.compare(this.pressure, other.pressure) == 0
                        && this.type == other.type
                        && this.activeHover == other.activeHover
                        && this.historical.equals(other.historical)
                        && LongValue.equal(this.scrollDelta, other.scrollDelta)
                        && Float.compare(this.scaleGestureFactor, other.scaleGestureFactor) == 0
                        && LongValue.equal(this.panGestureOffset, other.panGestureOffset)
                        && LongValue.equal(this.originalEventPosition, other.originalEventPosition);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the same order equals checks them, multiplying by 31 at each
        // step.
        int h = BooleanHasher.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(
                Long.hashCode(this.eventId) * 31, 31, this.uptime), 31, this.positionOnScreen), 31,
                this.position), 31, this.down);
        int h2 = StringConcat.combineFloat(this.pressure, h, 31);
        int h3 = BooleanHasher.combine(HashUtil2.mix(this.type, h2, 31), 31, this.activeHover);
        int h4 = HashCombiner.combine((this.historical.hashCode() + h3) * 31, 31, this.scrollDelta);
        int h5 = HashCombiner.combine(StringConcat.combineFloat(this.scaleGestureFactor, h4, 31), 31,
                this.panGestureOffset);
        // originalEventPosition is added last without a further multiply.
        return Long.hashCode(this.originalEventPosition) + h5;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PointerInputEventData(id=");
        sb.append(PointerIds.idToString(this.eventId));
        sb.append(", uptime=");
        sb.append(this.uptime);
        sb.append(", positionOnScreen=");
        sb.append(LongValue.format(this.positionOnScreen));
        sb.append(", position=");
        sb.append(LongValue.format(this.position));
        sb.append(", down=");
        sb.append(this.down);
        sb.append(", pressure=");
        sb.append(this.pressure);
        sb.append(", type=");
        sb.append(PointerTypes.name(this.type));
        sb.append(", activeHover=");
        sb.append(this.activeHover);
        sb.append(", historical=");
        sb.append(this.historical);
        sb.append(", scrollDelta=");
        sb.append(LongValue.format(this.scrollDelta));
        sb.append(", scaleGestureFactor=");
        sb.append(this.scaleGestureFactor);
        sb.append(", panGestureOffset=");
        sb.append(LongValue.format(this.panGestureOffset));
        sb.append(", originalEventPosition=");
        sb.append(LongValue.format(this.originalEventPosition));
        sb.append(")");
        return sb.toString();
    }
}
