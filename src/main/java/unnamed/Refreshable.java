/*
 * Contract for objects that can be told to refresh; CompositeNode both implements it and calls it
 * on its children.
 */
package unnamed;

public interface Refreshable {
    void refresh();
}
