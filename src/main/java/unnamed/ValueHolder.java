/*
 * A modifier node that keeps its continuation and publishes the most recently laid-out node
 * through an observable state. That state starts as null and is replaced on each layout callback.
 * A pointer handler bound to this node is attached at construction.
 */
package unnamed;

public final class ValueHolder extends ModifierNode implements ExtendedMarker, LayoutListener {
    public Continuation3 source;
    public final ObservableState valueHolder;

    public ValueHolder(Continuation3 value) {
        super();
        this.source = value;
        Policies policies = Policies.DEFAULT;
        this.valueHolder = new ObservableState(null, policies);
        PointerDispatchHandler handler = new PointerDispatchHandler(3, this);
        this.addBehavior(new PointerModifier(null, null, handler));
    }

    @Override
    public final void onLayout(LayoutNode node) {
        this.valueHolder.setValue(node);
    }
}
