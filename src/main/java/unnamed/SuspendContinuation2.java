package unnamed;

public final class SuspendContinuation2 extends BaseContinuation {

    /** Current suspension state (section index). */
    public int label;

    /** The state machine that created this continuation. */
    public final StateMachine owner;

    /** The last received result value. */
    public Object result;

    /** Exception saved across suspension points. */
    public Throwable exception;

    /** Value saved across suspension points. */
    public ResultExtractor scope;

    public SuspendContinuation2(StateMachine stateMachine, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit flags this call as a resumption while the low bits keep the section
        // index. For example, label 2 becomes Integer.MIN_VALUE | 2.
        this.label |= Integer.MIN_VALUE;
        // The state machine gets this continuation, which carries the saved result and state.
        return this.owner.run(null, this);
    }
}
