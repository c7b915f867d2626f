/*
 * Exception that stores its message in a field and returns that same string from getMessage.
 */
package unnamed;

public final class MessageException extends BaseException
{
    public final String message;
    
    public MessageException(final String message) {
        super(message);
        this.message = message;
    }
    
    @Override
    public final String getMessage() {
        return this.message;
    }
}
