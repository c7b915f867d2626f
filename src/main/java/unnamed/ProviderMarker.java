/*
 * Marker interface that adds no members to Readable.
 */
package unnamed;

public interface ProviderMarker extends Readable {
}
