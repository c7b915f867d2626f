/*
 * Continuation that resumes McpServer.handle for its owner server: invokeSuspend stores the
 * resumed value in pending, sets the sign bit of state, and calls handle again with itself as the
 * continuation, so handle can read its stored fields back.
 */
package unnamed;

import java.nio.charset.Charset;

public final class CharsetCodec extends BaseContinuation {
    public final McpServer owner;
    public Object pending;
    public Charset outputCharset;
    public Charset inputCharset;
    public InvocableElement decoder;
    public int state;
    public int savedIndex;

    public CharsetCodec(McpServer server, BaseContinuation completion) {
        super(completion);
        this.owner = server;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        this.pending = o;
        // flag the resumption before re-entering the server call
        this.state |= 0x80000000;
        return McpServer.handle(this.owner, null, this);
    }
}
