/*
 * Single-method interface that returns a float for a frame time in nanoseconds and a slot.
 */
package unnamed;

public interface TimedFloatProvider {
	float sample(long frameTimeNanos, Slot slot);
}
