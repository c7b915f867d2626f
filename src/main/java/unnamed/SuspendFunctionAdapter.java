/*
 * Two-argument callback that takes a Composer2 and an Integer and calls a ToolkitUtils function
 * with the captured pending task, lambda, scope, key holder and flag. The constructor used fixes
 * kind: the one that takes PendingTask first sets kind 1 and calls ToolkitUtils.b, and the one
 * that takes ComposerLambda first sets kind 0 and calls ToolkitUtils.c. Both paths return
 * Unit2.INSTANCE.
 */
package unnamed;

public final class SuspendFunctionAdapter implements q12 {
    public final int kind;
    public final ComposerLambda scope;
    public final LongQuad lambda;
    public final boolean flag;
    public final l55 keyHolder;
    public final PendingTask owner;
    public final int tag;

    public SuspendFunctionAdapter(PendingTask pendingTask, ComposerLambda composerLambda, boolean flag, LongQuad longQuad, l55 keyHolder, int tag) {
        this.kind = 1;
        this.owner = pendingTask;
        this.scope = composerLambda;
        this.flag = flag;
        this.lambda = longQuad;
        this.keyHolder = keyHolder;
        this.tag = tag;
    }

    @Override
    public final Object G(Object obj, Object obj2) {
        int kind = this.kind;
        Unit2 unit = Unit2.INSTANCE;
        int tag = this.tag;
        switch (kind) {
            case 0:
                // A non-Composer2 argument throws ClassCastException here; the Integer is only
                // checked for null through getClass and is not otherwise used.
                Composer2 composer = (Composer2) obj;
                ((Integer) obj2).getClass();
                // tag | 1 sets the lowest bit before AnalysisUtils.x0 receives it, so tag 6
                // becomes 7.
                ToolkitUtils.c(AnalysisUtils.x0(tag | 1), this.owner, composer, this.lambda, this.scope, this.keyHolder, this.flag);
                return unit;
            default:
                Composer2 otherComposer = (Composer2) obj;
                ((Integer) obj2).getClass();
                ToolkitUtils.b(AnalysisUtils.x0(tag | 1), this.owner, otherComposer, this.lambda, this.scope, this.keyHolder, this.flag);
                return unit;
        }
    }

    /**
     * Holds the same fields as the other constructor; only the parameter order, which starts with
     * ComposerLambda, selects kind 0.
     */
    public SuspendFunctionAdapter(ComposerLambda composerLambda, PendingTask pendingTask, boolean flag, l55 keyHolder, LongQuad longQuad, int tag) {
        this.kind = 0;
        this.scope = composerLambda;
        this.owner = pendingTask;
        this.flag = flag;
        this.keyHolder = keyHolder;
        this.lambda = longQuad;
        this.tag = tag;
    }
}
