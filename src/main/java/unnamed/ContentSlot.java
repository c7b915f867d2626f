/*
 * A composable body that emits one layout node measured by a ContentHost, then draws selection
 * handles and, when allowed, a cursor handle. The node's setters run between startReusableNode and
 * end(true) in a fixed order. Which handles appear depends on the captured GestureState's handle
 * mode and layout state, and on the enabled flag.
 */
package unnamed;

public final class ContentSlot implements Continuation3 {
    public final Scope scope;
    public final GestureState gestureState;
    public final boolean enabled;
    public final Invokable onAction;
    public final ColorSet colorSet;
    public final ShapeSet shapeSet;
    public final Options2 options;
    public final int flags;

    public ContentSlot(Scope scope, GestureState gestureState, boolean enabled, Invokable onAction, ColorSet colorSet, ShapeSet shapeSet, Options2 options, int flags) {
        this.scope = scope;
        this.gestureState = gestureState;
        this.enabled = enabled;
        this.onAction = onAction;
        this.colorSet = colorSet;
        this.shapeSet = shapeSet;
        this.options = options;
        this.flags = flags;
    }

    /**
     * obj is the Composer2 and obj2 the packed change flags. The result is always
     * UnitValue.INSTANCE.
     */
    @Override // unnamed.Continuation3
    public final Object invoke(Object obj, Object obj2) {
        Composer2 composer2 = (Composer2) obj;
        int iIntValue = (Integer) obj2;
        boolean showHandles = true;
        // The body runs only when shouldExecute allows it, given the low flag bit and whether the
        // low two bits differ from 2. Otherwise the whole group is skipped at the else branch.
        if (composer2.shouldExecute(iIntValue & 1, (iIntValue & 3) != 2)) {
            GestureState gestureState = this.gestureState;
            ContentHost contentHost = new ContentHost(gestureState, this.onAction, this.colorSet, this.shapeSet, this.options, this.flags);
            // Long.hashCode folds the 64-bit composite key into an int by XOR-ing its high and low
            // halves, and the node stores that int.
            int keyHash = Long.hashCode(composer2.compositeKeyHash);
            LocalValues locals = composer2.currentLocals();
            UiModifier modifier = ModifierMaterializer.materialize(composer2, IdentityModifier.INSTANCE);
            UiNode.COMPANION.getClass();
            NodeConstructor constructor = UiNodeSetters.CONSTRUCTOR;
            // Emit the layout node, creating it when inserting and reusing it otherwise
            composer2.startReusableNode();
            if (composer2.inserting) {
                composer2.createNode(constructor);
            } else {
                composer2.useNode();
            }
            Updater.set(UiNodeSetters.SET_MEASURE_POLICY, composer2, contentHost);
            Updater.set(UiNodeSetters.SET_LOCALS, composer2, locals);
            Integer keyHashValue = keyHash;
            Updater.set(UiNodeSetters.SET_KEY_HASH, composer2, keyHashValue);
            // INIT is applied after the measure policy, locals and key hash are set, and before
            // the modifier is set.
            Updater.apply(composer2, UiNodeSetters.INIT);
            Updater.set(UiNodeSetters.SET_MODIFIER, composer2, modifier);
            composer2.end(true);
            HandleMode handleMode = gestureState.getHandleMode();
            boolean enabled = this.enabled;
            // showHandles stays true only if the mode is not None, a layout state exists, it is
            // positioned, and enabled is set. For example, mode Cursor with an unpositioned layout
            // gives false.
            if (handleMode != HandleMode.None && gestureState.getLayoutState() != null) {
                LayoutState layoutState = gestureState.getLayoutState();
                layoutState.getClass();
                if (!layoutState.isPositioned() || !enabled) {
                    showHandles = false;
                }
            } else {
                showHandles = false;
            }
            Scope scope = this.scope;
            HandleUi.selectionHandles(scope, showHandles, composer2, 0);
            // Both branches open a replace group with its own key. The composer therefore sees a
            // distinct group whether or not the cursor handle is emitted, and the else group is
            // left empty.
            if (gestureState.getHandleMode() == HandleMode.Cursor && enabled) {
                composer2.startReplaceGroup(-714666198);
                HandleUi.cursorHandle(scope, composer2, 0);
                composer2.end(false);
            } else {
                composer2.startReplaceGroup(-714589318);
                composer2.end(false);
            }
        } else {
            composer2.skipCurrentGroup();
        }
        return UnitValue.INSTANCE;
    }
}
