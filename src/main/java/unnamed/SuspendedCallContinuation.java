/*
 * Continuation for a suspend call: on resume it stores the result, sets label's sign bit, and
 * calls owner again, passing itself as the continuation.
 */
package unnamed;

public final class SuspendedCallContinuation extends BaseContinuation {
    public Object result;
    public int label;
    public final SuspendFunction owner;

    public SuspendedCallContinuation(
            SuspendFunction lambda, Continuation continuation) {
        super(continuation);
        this.owner = lambda;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.call(null, this);
    }
}
