/*
 * Declares an int-indexed store: limit, size, value and index lookups, pair writes.
 */
package unnamed;

public interface IndexedStore {
    void setLimit(int i);

    int getValue(int i);

    void setPair(int i, int j);

    int size();

    int getIndex(int i);
}
