/*
 * Declares no members of its own beyond what BaseMarker provides.
 */
package unnamed;

public interface Marker3 extends BaseMarker {
}
