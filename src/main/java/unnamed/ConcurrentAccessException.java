/*
 * Unchecked IllegalStateException for concurrent use; one constructor takes a full message, the
 * other wraps a cause as "Concurrent <operation> attempts".
 */
package unnamed;

public final class ConcurrentAccessException extends IllegalStateException {

    public ConcurrentAccessException(final String message) {
        super(message);
    }

    public ConcurrentAccessException(final String operation, final Throwable cause) {
        super("Concurrent " + operation + " attempts", cause);
    }
}
