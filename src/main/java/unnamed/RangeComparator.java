/*
 * Callback that says whether the range from start to end matches.
 */
package unnamed;

public interface RangeComparator {
	boolean matches(int start, int end);
}
