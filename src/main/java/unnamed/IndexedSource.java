/*
 * Read access to items by position, with getCount giving how many there are.
 */
package unnamed;

public interface IndexedSource {
    Object get(int index);

    int getCount();
}
