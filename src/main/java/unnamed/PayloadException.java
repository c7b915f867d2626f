/*
 * A runtime exception whose single payload field holds either the message (kind 0) or the cause
 * (kind 1). getMessage and getCause read from the payload according to kind and fall back to
 * Throwable's own values otherwise.
 */
package unnamed;

import java.io.Serializable;

public class PayloadException extends RuntimeException {
    public final int kind;
    public final Serializable payload;

    public PayloadException(String message) {
        // Calling super() leaves Throwable's own message null, so this message is visible only
        // through the getMessage override.
        super();
        kind = 0;
        payload = message;
    }

    public PayloadException(String str, Exception e) {
        super(str);
        kind = 1;
        payload = e;
    }

    @Override
    public Throwable getCause() {
        switch (kind) {
            case 1:
                Exception exception = (Exception) payload;
                return exception;
            default:
                return super.getCause();
        }
    }

    @Override
    public String getMessage() {
        switch (kind) {
            case 0:
                String msg = (String) payload;
                return msg != null ? msg : null;
            default:
                return super.getMessage();
        }
    }
}
