/*
 * Ties one coroutine block to lifecycle callbacks while also serving as the exception-handler
 * element of the scope that block runs in. reset() cancels any running job and launches the block
 * again in a scope built from the given context combined with this object. start() and stop() only
 * cancel the job and clear it. Failures in that scope reach handleException, which first notifies
 * an ErrorReporter, then delegates to the original context's handler, or rethrows if there is
 * none.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class CoroutineLauncher2 implements Lifecycle2, CoroutineExceptionHandler {
    /**
     * Tracks the job currently launched. It is null until reset() runs and after start() or
     * stop(), and only reset() assigns it.
     */
    public JobHandle job;
    public final Continuation3 block;
    public final Transformable context;
    public final CoroutineScope2 scope;

    public CoroutineLauncher2(Transformable transformable, Continuation3 continuation3) {
        this.context = transformable;
        this.block = continuation3;
        // Combining this object in makes it the scope's exception handler, since getKey() returns
        // EXCEPTION_HANDLER.
        this.scope = FlowKt.scopeOf(transformable.combine(this));
    }

    @Override
    public final void start() {
        Cancellable current = this.job;
        if (current != null) {
            current.cancel(new CancelSignal(1));
        }
        this.job = null;
    }

    @Override
    public final void stop() {
        Cancellable current = this.job;
        if (current != null) {
            current.cancel(new CancelSignal(1));
        }
        this.job = null;
    }

    @Override
    public final Object fold(Continuation3 continuation3, Object initial) {
        return continuation3.invoke(initial, this);
    }

    @Override
    public final ContextElement get(ContextKey contextKey) {
        return ValueUtils.filterByKey(this, contextKey);
    }

    @Override
    public final void handleException(Transformable transformable, Throwable error) throws IllegalAccessException, InvocationTargetException {
        try {
            ErrorReporter reporter = (ErrorReporter) transformable.get(ErrorReporter.KEY);
            if (reporter != null) {
                // An ErrorReporter found in the failing coroutine's context sees the error before
                // any handler does.
                UtilsKt2.handleSuppressed(error, new TaggedCallback(6, reporter, this));
            }
            // The handler is looked up in the context given at construction, not in the combined
            // one. If none is found, the error is rethrown to the caller.
            CoroutineExceptionHandler coroutineExceptionHandler = (CoroutineExceptionHandler) this.context.get(CoroutineKeys.EXCEPTION_HANDLER);
            if (coroutineExceptionHandler == null) {
                throw error;
            }
            coroutineExceptionHandler.handleException(transformable, error);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final ContextKey getKey() {
        return CoroutineKeys.EXCEPTION_HANDLER;
    }

    @Override
    public final Transformable removeKey(ContextKey contextKey) {
        return ValueUtils.filterByKeyOrEmpty(this, contextKey);
    }

    @Override
    public final void reset() {
        Cancellable current = this.job;
        if (current != null) {
            // A job that is still running is cancelled with a cancellation cause before the
            // relaunch, so only the newest job is tracked.
            current.cancelWithCause(Objects2.cancellation("Old job was still running!", null));
        }
        this.job = CoroutineLauncher.launch(this.scope, null, null, this.block, 3);
    }

    @Override
    public final Transformable combine(Transformable transformable) {
        return ValueUtils.combineFilters(this, transformable);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
