/*
 * Marker interface that adds no members of its own and only names a subtype of BaseSource.
 */
package unnamed;

public interface ClockSource extends BaseSource {
}
