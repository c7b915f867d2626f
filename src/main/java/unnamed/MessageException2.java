/*
 * ResourceException subtype that carries only a message.
 */
package unnamed;

public final class MessageException2 extends ResourceException {
    public MessageException2(String message) {
        super(message);
    }
}
