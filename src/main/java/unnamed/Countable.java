/*
 * Element subtype that also reports an int size.
 */
package unnamed;

public interface Countable extends Element {
    int size();
}
