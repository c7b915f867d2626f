/*
 * Renders the purpose string through Text.render as a two-argument composable callback, choosing
 * its form by kind. Kinds 0 to 4 share one body that draws the text plainly. Any other kind builds
 * a scrollable row node and draws the text inside it in a monospace font, using the text style
 * taken from the current TypeScale local. Each branch first asks the composer whether it must run
 * and otherwise skips to the end of the group; every branch returns UnitValue.INSTANCE.
 */
package unnamed;

public final class ComposeLambda
        implements Continuation3 {
    /**
     * Chooses the branch taken in invoke and is fixed at construction.
     */
    public final int kind;
    /**
     * The text drawn by every branch.
     */
    public final String purpose;

    public ComposeLambda(String purpose, int kind) {
        this.kind = kind;
        this.purpose = purpose;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // In every branch p0 must be a Composer2 and p1 an Integer; other types fail with
        // ClassCastException, and a null p1 fails with NullPointerException.
        switch (this.kind) {
            case 0: {
                Composer2 composer = (Composer2) p0;
                int identityHashCode = (Integer) p1;
                int n = identityHashCode & 1;
                boolean bl = false;
                // n is the low bit of p1, and bl is true unless the low two bits are exactly 2: p1
                // = 2 gives n = 0 and bl false, while p1 = 3 gives n = 1 and bl true.
                if ((identityHashCode & 3) != 2) {
                    bl = true;
                }

                // When shouldExecute declines, skipToGroupEnd moves the composer past this group
                // without drawing anything.
                if (composer.shouldExecute(n, bl)) {
                    // Only the text and the composer are supplied; the other arguments are zero,
                    // null or false, and the final int is passed to Text.render as is.
                    Text.render(
                            this.purpose,
                            null,
                            0L,
                            0L,
                            null,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            0,
                            0,
                            262142);
                } else {
                    composer.skipToGroupEnd();
                }

                return UnitValue.INSTANCE;
            }
            // Identical to kind 0: the same guard and the same plain text render.
            case 1: {
                Composer2 composer = (Composer2) p0;
                int identityHashCode = (Integer) p1;
                int n = identityHashCode & 1;
                boolean bl = false;
                if ((identityHashCode & 3) != 2) {
                    bl = true;
                }

                if (composer.shouldExecute(n, bl)) {
                    Text.render(
                            this.purpose,
                            null,
                            0L,
                            0L,
                            null,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            0,
                            0,
                            262142);
                } else {
                    composer.skipToGroupEnd();
                }

                return UnitValue.INSTANCE;
            }
            // Identical to kind 0: the same guard and the same plain text render.
            case 2: {
                Composer2 composer = (Composer2) p0;
                int identityHashCode = (Integer) p1;
                int n = identityHashCode & 1;
                boolean bl = false;
                if ((identityHashCode & 3) != 2) {
                    bl = true;
                }

                if (composer.shouldExecute(n, bl)) {
                    Text.render(
                            this.purpose,
                            null,
                            0L,
                            0L,
                            null,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            0,
                            0,
                            262142);
                } else {
                    composer.skipToGroupEnd();
                }

                return UnitValue.INSTANCE;
            }
            // Identical to kind 0: the same guard and the same plain text render.
            case 3: {
                Composer2 composer = (Composer2) p0;
                int identityHashCode = (Integer) p1;
                int n = identityHashCode & 1;
                boolean bl = false;
                if ((identityHashCode & 3) != 2) {
                    bl = true;
                }

                if (composer.shouldExecute(n, bl)) {
                    Text.render(
                            this.purpose,
                            null,
                            0L,
                            0L,
                            null,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            0,
                            0,
                            262142);
                } else {
                    composer.skipToGroupEnd();
                }

                return UnitValue.INSTANCE;
            }
            // Identical to kind 0: the same guard and the same plain text render.
            case 4: {
                Composer2 composer = (Composer2) p0;
                int identityHashCode = (Integer) p1;
                int n = identityHashCode & 1;
                boolean bl = false;
                if ((identityHashCode & 3) != 2) {
                    bl = true;
                }

                if (composer.shouldExecute(n, bl)) {
                    Text.render(
                            this.purpose,
                            null,
                            0L,
                            0L,
                            null,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            0,
                            0,
                            262142);
                } else {
                    composer.skipToGroupEnd();
                }

                return UnitValue.INSTANCE;
            }
            default: {
                Composer2 composer = (Composer2) p0;
                int identityHashCode = (Integer) p1;
                // The same guard as the numbered kinds, written inline.
                if (composer.shouldExecute(identityHashCode & 1, (identityHashCode & 3) != 2)) {
                    // scrollable row node holding the text in the monospace font
                    UiModifier rowModifier = ScrollModifiers.scrollable(ModifierRoot.INSTANCE, ScrollModifiers.rememberState(composer), true);
                    // The row's layout policy is built from the start arrangement and the vertical
                    // alignment.
                    LayoutPolicy policy = RowLayouts.rowPolicy(Objects2.startArrangement, Alignments.verticalAlignment, composer, 0);
                    // The compound key hash, the locals and the materialized modifier are all read
                    // before startNode, then written into the node by the setters below.
                    int hashCode = Long.hashCode(composer.compoundKeyHash);
                    CompositionLocals locals = composer.currentLocals();
                    UiModifier materialized = ComposeModifiers.materialize(composer, rowModifier);
                    UiNode.companion.getClass();
                    NodeFactory factory = NodeSetters.constructor;
                    // A new node is created only while the composer is inserting; otherwise the
                    // existing node is reused, and in both cases the setters below run on it.
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(factory);
                    } else {
                        composer.useNode();
                    }
                    // The setters run in this order: measure policy, locals, key hash (set and
                    // then applied), modifier.
                    NodeUpdater.set(NodeSetters.setMeasurePolicy, composer, policy);
                    NodeUpdater.set(NodeSetters.setLocals, composer, locals);
                    Integer boxedHash = hashCode;
                    NodeUpdater.set(NodeSetters.setKeyHash, composer, boxedHash);
                    NodeUpdater.apply(composer, NodeSetters.applyKeyHash);
                    NodeUpdater.set(NodeSetters.setModifier, composer, materialized);
                    // The style comes from the TypeScale read through TypeScaleLocals.current.
                    TypeStyle style = ((TypeScale) composer.consume(TypeScaleLocals.current)).textStyle;
                    // Rendered between startNode and endNode, so the text is emitted while this
                    // row node is open; unlike the other kinds, it passes the monospace family,
                    // the style and a different final int.
                    Text.render(this.purpose, null, 0L, 0L, null, FontFamilies.MONOSPACE, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 130942);
                    // Closes the node opened by startNode above.
                    composer.endNode(true);
                } else {
                    composer.skipToGroupEnd();
                }

                return UnitValue.INSTANCE;
            }
        }
    }
}
