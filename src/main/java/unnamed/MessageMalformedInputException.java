/*
 * MalformedInputException carrying its own text, which getMessage returns, with the input length
 * fixed at 0.
 */
package unnamed;

import java.nio.charset.MalformedInputException;

public final class MessageMalformedInputException extends MalformedInputException {
    public final String message;

    public MessageMalformedInputException(String str) {
        super(0);
        this.message = str;
    }
    @Override
    public final String getMessage() {
        return this.message;
    }
}
