package unnamed;

public final class ResumableCoroutine extends BaseContinuation {
    public Frame frame;
    public int label;
    public PendingResult scope;
    public Object result;

    public ResumableCoroutine(Continuation2 continuation) {
        super(continuation);
    }

    @Override // unnamed.BaseContinuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this call as a resumption; the lower bits of label keep the state.
        this.label |= Integer.MIN_VALUE;
        return cc.d0(null, this);
    }
}
