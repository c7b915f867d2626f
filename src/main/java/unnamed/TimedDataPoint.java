/*
 * Mutable pair of a time and a float value, with value-based equality, a matching hash and a
 * readable text form.
 */
package unnamed;

public final class TimedDataPoint {
    public float dataPoint;
    public long time;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimedDataPoint)) {
            return false;
        }
        TimedDataPoint e = (TimedDataPoint) obj;
        if (this.time != e.time) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with Float.hashCode.
        if (Float.compare(this.dataPoint, e.dataPoint) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = Long.hashCode(this.time);
        // The time's hash times 31, plus the value's hash, follows the same field order that
        // equals uses.
        return Float.hashCode(this.dataPoint) + (hashCode * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DataPointAtTime(time=");
        sb.append(this.time);
        sb.append(", dataPoint=");
        return Formatter.appendFloat(sb, this.dataPoint, ')');
    }
}
