/*
 * Continuation that resumes a state machine. It stores the value it was resumed with, marks the
 * label, and calls the machine again with itself.
 */
package unnamed;

public final class SuspendContinuation extends BaseContinuation {
    public final StateMachine stateMachine;
    public int label;
    public Object resumeValue;

    public SuspendContinuation(StateMachine stateMachine, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.stateMachine = stateMachine;
    }

    @Override // unnamed.BaseContinuation
    public final Object invokeSuspend(Object obj) {
        this.resumeValue = obj;
        // sign bit flags that the state machine is being resumed
        this.label |= Integer.MIN_VALUE;
        // The first argument is null; the machine reads the resume value and label from this
        // continuation.
        return this.stateMachine.invoke(null, this);
    }
}
