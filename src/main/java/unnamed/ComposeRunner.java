/*
 * Holds the arguments for one ComposeHelper.runComposition call and replays them when it is
 * invoked as a two-argument callback whose first argument is a Composer2.
 */
package unnamed;

public final class ComposeRunner extends AbstractIntConstant implements Continuation3 {
    public final ComposeContext context;
    public final ComposerLambda lambda;
    public final Invokable firstInvokable;
    public final Invokable secondInvokable;
    public final qq0 composable;
    public final int flags;

    public ComposeRunner(ComposeContext context, ComposerLambda lambda, Invokable firstInvokable, Invokable secondInvokable, qq0 composable, int flags) {
        super(2);
        this.context = context;
        this.lambda = lambda;
        this.firstInvokable = firstInvokable;
        this.secondInvokable = secondInvokable;
        this.composable = composable;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer2 impl = (Composer2) composer;
        ((Number) changed).intValue();
        // The changed argument is unboxed only by its cast, so a non-Number throws
        // ClassCastException, and its value is dropped. The flags passed on get bit 0 forced on
        // before spreading: for example, 4 becomes 5.
        int changedValue = AnalysisUtils.spreadBits(flags | 1);
        ComposeHelper.runComposition(context, lambda, firstInvokable, secondInvokable, composable, impl, changedValue);
        return UnitValue.INSTANCE;
    }
}
