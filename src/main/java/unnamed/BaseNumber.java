/*
 * Abstract Number subtype with no members of its own, for subclassing.
 */
package unnamed;

public abstract class BaseNumber extends Number {
}
