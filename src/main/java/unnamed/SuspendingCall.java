/*
 * Continuation frame for a suspending call. invokeSuspend stores the resumed value, sets the sign
 * bit of resultFlags, and calls ValueUtils.findFirstMatch again with two null arguments and this
 * frame.
 */
package unnamed;

public final class SuspendingCall extends BaseContinuation {
    public int resultFlags;
    public Object result;
    public Owner owner;
    public DelegateState delegateState;

    public SuspendingCall(Continuation2 continuation) {
        super(continuation);
    }

    @Override 
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultFlags |= Integer.MIN_VALUE;
        return ValueUtils.findFirstMatch(null, null, this);
    }
}
