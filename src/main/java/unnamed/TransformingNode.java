/*
 * Acts as a Transformer that ignores its inputs and returns itself, carrying a mutable
 * ULongReducer field.
 */
package unnamed;

public final class TransformingNode extends BaseListener implements Transformer {

    public ULongReducer reducer;

    @Override
    public final Object transform(Slot slot, Object value) {
        return this;
    }
}
