/*
 * Saved state for a suspended RangeWorker.process call: two longs and the resume result. Resuming
 * stores the result and re-enters process with zero for both longs and this continuation.
 */
package unnamed;

public final class LongStateContinuation extends ContinuationBase {
    public long savedLong1;
    public long savedLong2;
    public Object result;
    public int resultFlags;
    public final RangeWorker owner;

    public LongStateContinuation(RangeWorker from, ContinuationBase completion) {
        super(completion);
        this.owner = from;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // mark the continuation as resumed before re-entering the owner
        this.resultFlags |= Integer.MIN_VALUE;
        return this.owner.process(0L, 0L, this);
    }
}
