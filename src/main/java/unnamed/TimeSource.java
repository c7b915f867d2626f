/*
 * Marker interface that adds no members to Countable.
 */
package unnamed;

public interface TimeSource extends Countable {
}
