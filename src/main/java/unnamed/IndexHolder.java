/*
 * Immutable holder of one int index set at construction.
 */
package unnamed;

/**
 * Holds an index.
 */
public final class IndexHolder
{
    public final int index;
    public IndexHolder(int ix, byte[] data) {
        index = ix;
    }
}
