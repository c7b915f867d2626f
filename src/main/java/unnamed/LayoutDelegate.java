/*
 * A Navigation subclass that owns one NavigationImpl and passes every layout call, with all four
 * arguments, to its measureItems.
 */
package unnamed;

public final class LayoutDelegate extends Navigation {
    public final NavigationImpl delegate;

    public LayoutDelegate() {
        super();
        delegate = new NavigationImpl();
    }

    public final void layout(Emitter canvas, Bounds parent, ApplyContext applyContext, ItemSource index) {
        delegate.measureItems(canvas, parent, applyContext, index);
    }
}
