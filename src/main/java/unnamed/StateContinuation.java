/*
 * Saved state for a suspended StepRunner step: a pending result, a runner, a step state, a boxed
 * and a raw long, an index, a count, and the resume result and flags. Resuming stores the result
 * and calls the static runStep with the owner, null and this continuation.
 */
package unnamed;

public final class StateContinuation extends ContinuationBase {
    public PendingResult savedPending;
    public StepRunner savedRunner;
    public StepState savedState;
    public Long savedBoxed;
    public long savedLongValue;
    public int savedIndex;
    public int savedCount;
    public Object result;
    public int resultFlags;
    public final StepRunner owner;

    public StateContinuation(StepRunner from, ContinuationBase completion) {
        super(completion);
        this.owner = from;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // mark the continuation as resumed before re-entering the owner
        this.resultFlags |= Integer.MIN_VALUE;
        return StepRunner.runStep(this.owner, null, this);
    }
}
