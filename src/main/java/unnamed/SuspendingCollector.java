package unnamed;

// Coroutine adapter that forwards to a wrapped JobWrapper
// emit() forwards to JobWrapper.collect(), returns COROUTINE_SUSPENDED or Unit
public final class SuspendingCollector implements FlowCollector2 {
    /**
     * The field is typed as JobWrapper, but the constructor only takes a JobWrapperImpl.
     */
    public final JobWrapper flow;

    public SuspendingCollector(JobWrapperImpl flow) {
        this.flow = flow;
    }

    @Override
    public Object emit(Object value, Continuation2 continuation) {
        Object result = this.flow.collect(continuation, value);
        // The suspension marker must pass through unchanged so the caller suspends. Any other
        // result becomes Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit2.INSTANCE;
    }
}
