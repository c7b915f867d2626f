/*
 * Element source that can also return a first and a last child, each looked up by a position
 * argument.
 */
package unnamed;

public interface NodeView extends ElementSource {
    public ElementSource getFirstChild(int position);

    public ElementSource getLastChild(int position);
}
