/*
 * Two-argument function object that runs a composition for its stored owner and completion,
 * casting the first argument to Composer2 and passing adjusted flags.
 */
package unnamed;

public final class CoroutineLambda extends AbstractIntConstant implements Continuation3 {

    public final ComposerLambda owner;
    public final Continuation3 completion;

    public final int flags;

    public CoroutineLambda(ComposerLambda owner, Continuation3 completion, int flags) {
        super(2);
        this.owner = owner;
        this.completion = completion;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        Composer2 obj = (Composer2) o;
        ((Number) o2).intValue();
        // Bit 0 is forced on before spreading, so flags 4 become 5 and flags 5 stay 5.
        int i = AnalysisUtils.spreadBits(flags | 1);
        CompositionRunner.runComposition(owner, completion, obj, i);
        return UnitValue.INSTANCE;
    }
}
