/*
 * Suspendable two-argument predicate over a state value, with kind choosing the test: kind 0 is
 * true when the value is ObserverState.ShutDown, and any other kind is true when the Phase is not
 * START. invoke builds a fresh matcher through wrapWith holding the input and the completion, then
 * runs matches on it with UnitValue.INSTANCE, so the instance invoke is called on stores nothing
 * per call.
 */
package unnamed;

public final class StateMatcher extends RenderableArityLambda implements Continuation3 {
    /**
     * Set only by wrapWith on the new instance and read by matches.
     */
    public Object value;
    public final int kind;

    @Override
    public final Object invoke(Object input, Object completion) {
        Object unitValue = UnitValue.INSTANCE;
        switch (this.kind) {
            case 0: {
                ObserverState observerState = (ObserverState) input;
                return ((StateMatcher) wrapWith((Continuation2) completion, observerState)).matches(unitValue);
            }
            default: {
                Phase phase = (Phase) input;
                return ((StateMatcher) wrapWith((Continuation2) completion, phase)).matches(unitValue);
            }
        }
    }

    @Override
    public final Object matches(Object obj) {
        switch (this.kind) {
            case 0: {
                Checks.checkResult(obj);
                return Boolean.valueOf(this.value == ObserverState.ShutDown);
            }
            default: {
                Phase phase = (Phase) this.value;
                Checks.checkResult(obj);
                return Boolean.valueOf(phase != Phase.START);
            }
        }
    }

    @Override
    public final Continuation2 wrapWith(Continuation2 completion, Object value) {
        switch (this.kind) {
            case 0: {
                // Arity 2 and the same kind are passed on so the copy performs the same test.
                StateMatcher stateMatcher = new StateMatcher(2, completion, 0);
                stateMatcher.value = value;
                return stateMatcher;
            }
            default: {
                StateMatcher stateMatcher2 = new StateMatcher(2, completion, 1);
                stateMatcher2.value = value;
                return stateMatcher2;
            }
        }
    }

    public StateMatcher(int arity, Continuation2 completion, int kind) {
        super(arity, completion);
        this.kind = kind;
    }
}
