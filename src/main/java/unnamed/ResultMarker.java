/*
 * Adds no members to Marker; WrappedTypeNode implements it as a tag.
 */
package unnamed;

public interface ResultMarker extends Marker {

}
