/*
 * Marker interface that adds no members to Source4.
 */
package unnamed;

public interface ExtendedSource extends Source4 {
}
