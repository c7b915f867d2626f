/*
 * Holds a handle and a resumable callback. reset clears both, and fail passes the wrapped cause to
 * the callback if one is set.
 */
package unnamed;

public final class CompletionListener extends BaseCompletionListener {
    public Invokable handle;
    public Resumable callback;

    @Override
    public final void reset() {
        this.handle = null;
        this.callback = null;
    }

    @Override
    public final void fail(Throwable cause) {
        Resumable callback = this.callback;
        if (callback == null) return;
        callback.resume(Checks.wrap(cause));
    }
}
