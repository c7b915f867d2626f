/*
 * Saved state for a suspended ResultWorker.process call, holding only the resume result and flags.
 * Resuming stores the result and re-enters process with this continuation.
 */
package unnamed;

public final class RefStateContinuation extends ContinuationBase {
    public Object result;
    public int resultFlags;
    public final ResultWorker owner;

    public RefStateContinuation(ResultWorker from, ContinuationBase completion) {
        super(completion);
        this.owner = from;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // mark the continuation as resumed before re-entering the owner
        this.resultFlags |= Integer.MIN_VALUE;
        return this.owner.process(this);
    }
}
