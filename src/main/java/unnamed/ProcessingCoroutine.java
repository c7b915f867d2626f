/*
 * Suspending two-argument lambda that starts two child tasks in the scope it receives. The first
 * is a ResumableTask over the transformer, layout target and tracker, and the second is a
 * FollowUpTask over the transformer and the action task. invoke builds a fresh copy through create
 * and runs its body at once.
 */
package unnamed;

public final class ProcessingCoroutine extends RenderableArityLambda implements Continuation3 {
    /**
     * Holds the receiver passed to create, which invokeSuspend reads back as the ResultProvider
     * that both launches use.
     */
    public Object result;
    public final CoroutineTransformer first;
    public final LayoutTarget second;
    public final Tracker third;
    public final ActionTask2 fourth;

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final ResultProvider resultProvider = (ResultProvider)o;
        // A new instance is made for each call, so the captured fields are shared while the
        // receiver and continuation belong to this call only.
        return ((ProcessingCoroutine)this.create((Continuation2)o2, resultProvider)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Continuation2 create(final Continuation2 continuation2, final Object result) {
        final Tracker third = this.third;
        final ActionTask2 fourth = this.fourth;
        final ProcessingCoroutine continuation3 = new ProcessingCoroutine(this.first, this.second, third, fourth, continuation2);
        continuation3.result = result;
        return continuation3;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        // Rethrows if the resumed value carries a failure, before any task is started.
        Checks.throwOnFailure(o);
        final ResultProvider resultProvider = (ResultProvider)this.result;
        final Tracker third = this.third;
        final CoroutineTransformer first = this.first;
        final LayoutTarget second = this.second;
        // The result of this first launch is dropped, and only the second launch's result is
        // returned.
        CoroutineLaunchers.launch(resultProvider, null, null, new ResumableTask(first, second, third, null, 4), 3);
        final ActionTask2 fourth = this.fourth;
        return CoroutineLaunchers.launch(resultProvider, null, null, new FollowUpTask(first, fourth, null, 5), 3);
    }

    public ProcessingCoroutine(final CoroutineTransformer coroutineTransformer, final LayoutTarget layoutTarget, final Tracker tracker, final ActionTask2 fourth, final Continuation2 continuation2) {
        // Arity 2 matches invoke's two parameters.
        super(2, continuation2);
        this.first = coroutineTransformer;
        this.second = layoutTarget;
        this.third = tracker;
        this.fourth = fourth;
    }
}
