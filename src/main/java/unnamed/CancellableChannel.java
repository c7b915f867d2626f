/*
 * Records at most one failure for a wrapped Channel and gates access to the channel on it.
 * setError stores the first error as an IOException inside a CloseCause. getError maps the stored
 * cause to the throwable callers see. takeResult and getContext throw that throwable before
 * touching the channel.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.CancellationException;

public final class CancellableChannel implements PendingResult {
    public final Channel channel;
    /**
     * Volatile, so a cause set on one thread is seen by readers on other threads; null means no
     * error has been recorded yet.
     */
    private volatile CloseCause closed;

    public CancellableChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public final void setError(Throwable error) {
        // Only the first cause is kept
        if (this.closed != null) {
            return;
        }

        // A null message falls back to a fixed text, so the stored IOException always carries a
        // message.
        String message = error.getMessage();
        if (message == null) {
            message = "Channel was cancelled";
        }

        IOException instance = new IOException(message, error);

        CloseCause close = new CloseCause(instance);
        this.closed = close;
    }

    @Override
    public final Throwable getError() {
        CloseCause close = this.closed;
        if (close != null) {
            Throwable cause = close.cause;
            if (cause != null) {
                // The cases are checked in order. A WrappedException is unwrapped, a
                // CancellationException's message and the cause go to Objects2.withCause, and
                // anything else is wrapped in a FileIoException.
                if (cause instanceof WrappedException) {
                    return ((WrappedException) cause).unwrap();
                }

                if (cause instanceof CancellationException) {
                    String message = ((CancellationException) cause).getMessage();
                    Throwable original = close.cause;
                    return Objects2.withCause(message, original);
                }

                return new FileIoException(cause);
            }
        }

        return null;
    }

    @Override
    public final Object takeResult(int id, BaseContinuation continuation) {
        Throwable error = this.getError();
        if (error != null) {
            // sneakyThrow is declared to return RuntimeException so that the call can follow
            // throw, and a checked error passes through unchanged.
            throw sneakyThrow(error);
        }

        return this.channel.receive(id);
    }

    @Override
    public final Channel getContext() {
        Throwable error = this.getError();
        if (error != null) {
            throw sneakyThrow(error);
        }

        return this.channel;
    }

    @Override
    public final boolean isCancelled() {
        return this.channel.isEmpty();
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
