/*
 * Holds the captured arguments of two separate composable bodies and runs one of them when
 * invoked. The kind field picks the body, and each constructor fixes kind: 0 for the Owner3
 * constructor and 1 for the ComposerLambda one. invoke receives a Composer2 and boxed change
 * flags, and each body either runs or calls skipToGroupEnd. Kind 0 stores a UiActionTask in the
 * composer's remembered slot and renders a panel with it. Kind 1 remembers a CallbackLambda,
 * builds a modifier chain and emits a UI node, running the captured lambda and renderer between
 * startNode and endNode.
 */
package unnamed;

public final class ComposableLambda implements SuspendFunction {
    /**
     * Chooses the branch in invoke: 0 for the panel body, anything else for the node body.
     */
    public final int kind;
    public final Object first;
    public final Callback2 second;
    /**
     * Typed as Object because the runtime class depends on kind: state is a Callback2 for kind 0
     * and a ComposableLambdaImpl for kind 1, and theme is a PanelContent or a Renderer.
     */
    public final Object state;
    public final Object theme;
    /**
     * Used by both bodies: kind 0 keys its stored UiActionTask on it, and kind 1 passes it to the
     * renderer.
     */
    public final PendingTask scope;

    public ComposableLambda(ComposerLambda composerLambda, Callback2 callback2, ComposableLambdaImpl composableLambdaImpl, Renderer renderer, PendingTask pendingTask) {
        this.kind = 1;
        this.first = composerLambda;
        this.second = callback2;
        this.state = composableLambdaImpl;
        this.theme = renderer;
        this.scope = pendingTask;
    }

    public ComposableLambda(Owner3 owner3, PendingTask pendingTask, Callback2 callback2, Callback2 callback22, PanelContent content) {
        this.kind = 0;
        this.first = owner3;
        this.scope = pendingTask;
        this.second = callback2;
        this.state = callback22;
        this.theme = content;
    }

    /**
     * The casts must match the constructor that set kind, or a ClassCastException is thrown, and
     * changedObject must be an Integer.
     */
    @Override // unnamed.SuspendFunction
    public final Object invoke(Object composerObject, Object changedObject) {
        int i = this.kind;
        Unit2 unit2 = Unit2.INSTANCE;
        // Sentinel compared by identity with rememberedValue; a match means a new value has to be
        // built and stored.
        ObjectFactory objectFactory = ComposerConstants.EMPTY;
        PendingTask task = this.scope;
        Object themeValue = this.theme;
        Object stateValue = this.state;
        Callback2 callback2 = this.second;
        Object firstValue = this.first;
        switch (i) {
            case 0:
                Owner3 owner3 = (Owner3) firstValue;
                Callback2 callback22 = (Callback2) stateValue;
                PanelContent content = (PanelContent) themeValue;
                Composer2 composer = (Composer2) composerObject;
                int flags = ((Integer) changedObject).intValue();
                // The body runs based on the low bit and on whether the two low bits differ from
                // 2: flags 2 gives (0, false) and flags 3 gives (1, true).
                if (composer.shouldExecute(1 & flags, (flags & 3) != 2)) {
                    // Uses | rather than || so that changedInstance and changed are both called on
                    // every pass.
                    boolean changed = composer.changedInstance(owner3) | composer.changed(task);
                    Object remembered = composer.rememberedValue();
                    // Builds the task again when owner3 or task differs from the last pass, or
                    // when nothing is stored yet; otherwise the stored UiActionTask is reused.
                    if (changed || remembered == objectFactory) {
                        remembered = new UiActionTask(owner3, task, callback2, callback22);
                        composer.updateRememberedValue(remembered);
                    }
                    // The panel is driven by the remembered task, not by the captured one; content
                    // is wrapped in a ContentLambda obtained through LambdaCache.
                    ValueUtils.renderPanelDefault((PendingTask) remembered, null, false, null, null, null, LambdaCache.remember(-453767246, new ContentLambda(content, 2), composer), composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit2;
            default:
                ComposerLambda modifier = (ComposerLambda) firstValue;
                ComposableLambdaImpl composableLambdaImpl = (ComposableLambdaImpl) stateValue;
                Renderer renderer = (Renderer) themeValue;
                Composer2 composer2 = (Composer2) composerObject;
                int changedFlags = ((Integer) changedObject).intValue();
                if (composer2.shouldExecute(1 & changedFlags, (changedFlags & 3) != 2)) {
                    Object remembered2 = composer2.rememberedValue();
                    // Built only when the slot holds the sentinel, so later passes keep the first
                    // CallbackLambda even if a different second is captured.
                    if (remembered2 == objectFactory) {
                        remembered2 = new CallbackLambda(callback2, 19);
                        composer2.updateRememberedValue(remembered2);
                    }
                    // The remembered callback is attached to the captured modifier before the
                    // chain is materialized against the composer.
                    ComposerLambda chained = ModifierActions.withAction(modifier, (Invokable) remembered2);
                    LayoutPolicy policy = ComposeHelper.measurePolicy(EmptyAnnotations.defaultValue, true);
                    // The composer's long compoundKeyHash is folded to an int for the node's
                    // key-hash setter.
                    int keyHash = Long.hashCode(composer2.compoundKeyHash);
                    Input locals = composer2.currentLocals();
                    ComposerLambda materialized = AppHelpers.materialize(composer2, chained);
                    UiNodeType.companion.getClass();
                    NodeFactory factory = UiNodeSetters.constructorFactory;
                    composer2.startNode();
                    // Creates a fresh node from the factory when inserting and reuses the current
                    // one otherwise; the setters below apply to whichever node that is.
                    if (composer2.inserting) {
                        composer2.createNode(factory);
                    } else {
                        composer2.useNode();
                    }
                    NodeUpdates.set(UiNodeSetters.setMeasurePolicy, composer2, policy);
                    NodeUpdates.set(UiNodeSetters.setLocalMap, composer2, locals);
                    Integer num = keyHash;
                    NodeUpdates.set(UiNodeSetters.setKeyHash, composer2, num);
                    NodeUpdates.apply(composer2, UiNodeSetters.keyHashApplier);
                    NodeUpdates.set(UiNodeSetters.setModifier, composer2, materialized);
                    // Content runs after the node's setters and before endNode(true), so its
                    // output falls between this node's start and end.
                    composableLambdaImpl.invokeWithInt(composer2, 0);
                    renderer.render(task, composer2, 6);
                    composer2.endNode(true);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit2;
        }
    }
}
