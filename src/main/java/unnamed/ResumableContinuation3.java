/*
 * A scoped coroutine that hands its outcome to a wrapped continuation when it resumes or
 * completes.
 */
package unnamed;

public class ResumableContinuation3 extends CoroutineBase implements ContinuationFrame {
    public final Continuation2 delegate;

    public ResumableContinuation3(Continuation2 continuation2, Transformable coroutineContext) {
        super(coroutineContext, true);
        this.delegate = continuation2;
    }

    @Override
    public void afterResume(Object obj) {
        // Resumes the delegate directly, without interception, after unwrapping the result.
        this.delegate.resumeWith(MiscUtils.unwrapResult(obj));
    }

    @Override
    public final boolean isScoped() {
        return true;
    }

    @Override
    public final ContinuationFrame getCallerFrame() {
        Continuation2 continuation2 = this.delegate;
        if (continuation2 instanceof ContinuationFrame) {
            return (ContinuationFrame) continuation2;
        }
        return null;
    }

    @Override
    public void afterCompletion(Object obj) {
        // On completion, the delegate is first wrapped by its interceptor and then resumed
        // cancellably, unlike the direct path in afterResume.
        ArraysKt2.resumeCancellable(Intercepts.intercepted(this.delegate), MiscUtils.unwrapResult(obj));
    }

    public void onCancelHook() {
    }
}
