/*
 * Countable that also reports an integer count.
 */
package unnamed;

public interface Sized extends Countable {
    int getCount();
}
