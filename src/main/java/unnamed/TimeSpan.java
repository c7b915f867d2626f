/*
 * Adds an end time to the start kept by TimeBase.
 */
package unnamed;

public final class TimeSpan extends TimeBase {

  public long endTime;

  /**
   * Only endTime is copied, and the argument must be a TimeSpan or the cast fails.
   */
  @Override
  public final void copyFrom(TimeBase bh) {
    this.endTime = ((TimeSpan) bh).endTime;
  }

  @Override
  public final TimeBase withStart(long startTime) {
    return new TimeSpan(startTime, this.endTime);
  }

  public TimeSpan(long start, long end) {
    super(start);
    this.endTime = end;
  }
}
