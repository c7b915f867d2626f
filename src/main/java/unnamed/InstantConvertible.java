/*
 * Declares a single conversion from an implementing object to a Timestamp.
 */
package unnamed;

public interface InstantConvertible {
    Timestamp toInstant();
}
