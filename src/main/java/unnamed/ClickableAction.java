/*
 * Runs one of two actions on a ClickableNode, chosen by mode. A nonzero mode resets the node's
 * interactions and yields TRUE. Mode zero reads the node's current indication and, when it has
 * changed, rebuilds the node's indication instance.
 */
package unnamed;

public final class ClickableAction implements Supplier2 {
    public final int mode;
    public final ClickableNode source;

    @Override
    public final Object get() {
        final int mode = this.mode;
        final ClickableNode source = this.source;
        // Any nonzero mode takes this reset path, not just 1, and the indication is left
        // untouched.
        if (mode != 0) {
            source.interactions.reset();
            return Boolean.TRUE;
        }
        // Reads the node's current value for LocalIndicationKey.KEY and casts it to Transformer.
        final Transformer indication = (Transformer)RouteBuilder.getCurrent(source, LocalIndicationKey.KEY);
        if (indication == null) {
            Requirements.fail("clickable only supports IndicationNodeFactory instances provided to LocalIndication, but Indication was provided instead. Either migrate the Indication implementation to implement IndicationNodeFactory, or use the other clickable overload that takes an Indication parameter, and explicitly pass LocalIndication.current there. The Indication instance provided here was: " + indication);
        }
        // The old value is kept before overwriting so it can be compared with the new one.
        final Transformer indication2 = source.indication;
        source.indication = indication;
        // No rebuild happens on the first assignment, when the old value is null, or when the old
        // and new values compare equal.
        if (indication2 != null && !Objects2.equal(indication, indication2)) {
            final IndicationInstance indicationInstance = source.indicationInstance;
            // With no instance and the node attached, nothing is rebuilt here.
            if (indicationInstance != null || !source.attached) {
                if (indicationInstance != null) {
                    source.detachIndication(indicationInstance);
                }
                // Cleared whether or not an old instance existed, so attachIndication starts from
                // null.
                source.indicationInstance = null;
                source.attachIndication();
            }
        }
        return UnitValue.INSTANCE;
    }

    public ClickableAction(final ClickableNode source, final int mode) {
        this.mode = mode;
        this.source = source;
    }
}
