/*
 * BaseSnapshot subclass carrying one mutable long timestamp.
 */
package unnamed;

public final class TimedValue extends BaseSnapshot {
    public long timestamp;
}
