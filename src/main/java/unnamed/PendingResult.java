/*
 * Exposes a pending computation's error, context, cancellation state and result. DEFAULT is
 * PendingResults.INSTANCE.
 */
package unnamed;

public interface PendingResult {
    PendingResults DEFAULT = PendingResults.INSTANCE;

    Throwable getError();

    Object takeResult(int i, BaseContinuation baseContinuation);

    void setError(Throwable th);

    CallContext getContext();

    boolean isCancelled();
}
