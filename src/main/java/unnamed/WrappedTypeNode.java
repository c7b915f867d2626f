/*
 * Wraps a ConcreteTypeNode as a ResultMarker; getTypeNode returns that same node object.
 */
package unnamed;

public final class WrappedTypeNode extends WrapperBase implements ResultMarker {
    public final ConcreteTypeNode node;

    public WrappedTypeNode(ConcreteTypeNode node) {
        super();
        this.node = node;
    }

    @Override
    public final TypeNode getTypeNode() {
        return this.node;
    }
}
