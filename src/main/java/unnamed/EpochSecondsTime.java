/*
 * Converts an epoch-second count plus a nanosecond adjustment into an InstantValue, normalizing
 * the nanoseconds and then clamping or rejecting results that are out of range.
 */
package unnamed;

public final class EpochSecondsTime implements InstantConvertible {
    public final long seconds;
    public final int nanos;

    public EpochSecondsTime(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    @Override
    public final InstantValue toInstant() {
        InstantValue min = InstantValue.MIN;
        long seconds = this.seconds;
        // Seconds outside MIN..MAX epochSeconds skip the whole block and reach the
        // DateTimeRangeException at the end.
        if (seconds >= min.epochSeconds) {
            InstantValue max = InstantValue.MAX;
            if (seconds <= max.epochSeconds) {
                long nanos = this.nanos;
                // Floor division of the nanoseconds into whole seconds.
                long extraSeconds = nanos / 1000000000L;
                // Example: nanos of -1 truncates to 0 and then becomes -1 here, because the value
                // is negative and not an exact multiple.
                if ((nanos ^ 0x3b9aca00L) < 0L && extraSeconds * 1000000000L != nanos) {
                    extraSeconds += -1L;
                }
                long total = seconds + extraSeconds;
                if ((seconds ^ total) < 0L && (extraSeconds ^ seconds) >= 0L) {
                    // Overflow: clamp to the nearest bound.
                    if (seconds > 0L) {
                        return max;
                    }
                } else if (total >= -31557014167219200L) {
                    if (total > 31556889864403199L) {
                        return max;
                    }
                    // Floor modulo pairs with the floor division above, as Math.floorMod would:
                    // nanos of -1 yields 999999999, with total one second earlier.
                    long remainder = nanos % 1000000000L;
                    return new InstantValue(total, (int) (remainder + (((remainder ^ 0x3b9aca00L) & (-remainder | remainder)) >> 63 & 0x3b9aca00L)));
                }
                return min;
            }
        }
        throw new DateTimeRangeException("The parsed date is outside the range representable by Instant (Unix epoch second " + seconds + ")");
    }
}
