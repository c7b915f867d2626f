/*
 * Marker interface combining Countable and Tagged, adding no members.
 */
package unnamed;

public interface LayoutMarker extends Countable, Tagged {
}
