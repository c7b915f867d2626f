/*
 * Acts as a context element keyed by HANDLER_KEY. Composition, key removal and lookup go to
 * ElementDefaults helpers, and fold hands this element to the operation once. When a failure
 * arrives, handleException writes it to the logger kept in the delegate's payload, labelled by the
 * coroutine name or by the context text.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.CancellationException;

// Logs uncaught coroutine failures, ignoring cancellations and I/O errors
public final class UnhandledExceptionHandler implements CoroutineExceptionHandler
{
    /**
     * Built from the constructor's logger. handleException casts payload back to Logger4, so the
     * payload must remain that logger.
     */
    public final TaskRunner delegate;

    public UnhandledExceptionHandler(Logger4 logger)
    {
        TaskRunner runner = new TaskRunner(11, logger);
        this.delegate = runner;
    }

    @Override
    public final ExecutionContext plus(ExecutionContext context)
    {
        return ElementDefaults.combineFilters(this, context);
    }

    @Override
    public final ContextElement minusKey(ContextKey key)
    {
        return ElementDefaults.filterByKey(this, key);
    }

    @Override
    public final Object fold(Continuation3 operation, Object initial)
    {
        return operation.invoke(initial, this);
    }

    @Override
    public final ContextKey getKey()
    {
        return KeyType.HANDLER_KEY;
    }

    @Override
    public final void handleException(ExecutionContext context, Throwable exception)
    {
        if(exception instanceof CancellationException || exception instanceof IOException)
        {
            return;
        }
        // When this lookup yields null, the label falls back to the context's own toString.
        Object coroutineName = (CoroutineName) context.minusKey(CoroutineName.KEY);
        Object label = coroutineName == null ? context.toString() : coroutineName;
        Logger4 logger = (Logger4) this.delegate.payload;
        logger.error("Unhandled exception caught for " + label, exception);
    }

    @Override
    public final ExecutionContext get(ContextKey key)
    {
        return ElementDefaults.filterByKeyOrEmpty(this, key);
    }
}
