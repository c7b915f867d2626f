/*
 * Adds nothing to BaseMarker and only gives it a distinct type name.
 */
package unnamed;

public interface Marker extends BaseMarker {
}
