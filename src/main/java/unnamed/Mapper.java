/*
 * A callback that maps a DefaultMode to any result object.
 */
package unnamed;

public interface Mapper {
    Object map(DefaultMode mode);
}
