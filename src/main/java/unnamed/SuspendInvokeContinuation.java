/*
 * A continuation frame that records the resumed value and re-enters Checks.run with itself as the
 * continuation.
 */
package unnamed;

public final class SuspendInvokeContinuation extends BaseContinuation {
    public Throwable exception;
    public Object lastValue;
    public int label;

    public SuspendInvokeContinuation(Continuation2 continuation2) {
        super(continuation2);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastValue = obj;
        // Setting the sign bit makes label negative while its lower 31 bits stay unchanged.
        this.label |= Integer.MIN_VALUE;
        return Checks.run(null, null, null, this);
    }
}
