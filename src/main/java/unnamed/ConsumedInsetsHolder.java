/*
 * Node that keeps an insets value and a consumed-insets value, and publishes itself under the
 * ConsumedInsetsProvider key. Subclasses decide the consumed value through consumeInsets.
 * updateConsumedInsets recomputes it and then walks descendants under that key. onAttach resets
 * the consumed value to the raw insets before notifying descendants. onStart first walks ancestors
 * and then recomputes.
 */
package unnamed;

public abstract class ConsumedInsetsHolder extends BaseListener implements KeyedNode {

    public IntrinsicMeasurable2 insets = Illuminant.EMPTY;
    public IntrinsicMeasurable2 consumedInsets = insets;

    @Override
    public void onAttach() {
        consumedInsets = insets;
        RectFactory.traverseDescendants(this, "androidx.compose.foundation.layout.ConsumedInsetsProvider", new ConsumedInsetsCallback(this, 0));
    }

    @Override
    public final void onDestroy() {
        // Only the raw insets are reset here; consumedInsets keeps its last value until onAttach
        // or updateConsumedInsets runs.
        insets = Illuminant.EMPTY;
    }

    public abstract IntrinsicMeasurable2 consumeInsets(IntrinsicMeasurable2 insets);

    public void updateConsumedInsets() {
        consumedInsets = consumeInsets(insets);
        RectFactory.traverseDescendants(this, "androidx.compose.foundation.layout.ConsumedInsetsProvider", new ConsumedInsetsCallback(this, 0));
    }

    @Override
    public final Object getProviderKey() {
        return "androidx.compose.foundation.layout.ConsumedInsetsProvider";
    }

    @Override
    public void onStart() {
        // The ancestor walk runs before updateConsumedInsets, so anything it changes through the
        // callback is in place when consumeInsets runs.
        RectFactory.traverseAncestors(this, "androidx.compose.foundation.layout.ConsumedInsetsProvider", new ConsumedInsetsCallback(this, 1));
        updateConsumedInsets();
    }
}
