/*
 * Node variant that supplies the shared placeholder model and reports no null delegate.
 */
package unnamed;

public class NullableDataNode extends TryNode {
    public NullableDataNode() {
    }

    public NullableDataNode(int value) {
        super(value);
    }

    @Override
    public final SmaliModel getPlaceholder() {
        return SmaliModel.PLACEHOLDER;
    }

    @Override
    public final TypeNode getNullDelegate() {
        return null;
    }
}
