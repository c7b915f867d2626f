/*
 * Reads a response body of a declared byte length from the stream owned by a StreamCodec, counting
 * down bytesRemaining. Reaching zero ends the body with Headers.EMPTY. An early end of stream
 * marks the connection broken, ends the body as TRUNCATED and throws. close tries to drain unread
 * bytes and, if that fails, likewise marks the connection broken and truncates.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class FixedLengthBodySource extends AbstractBodySource {
    public final StreamCodec owner;
    public long bytesRemaining;

    public FixedLengthBodySource(StreamCodec connection, BodyOrigin source, long urlLength) {
        super(connection, source);

        // Calling getClass throws NullPointerException for a null source. This check runs only
        // after the superclass constructor has received it.
        source.getClass();
        this.owner = connection;
        this.bytesRemaining = urlLength;
        // A zero-length body is finished at construction, so the first read returns -1 without
        // touching the stream.
        if (urlLength == 0L) {
            finishBody(Headers.EMPTY);
        }
    }

    @Override
    public final long read(long maxLength, SinkBuffer sink) {
        sink.getClass();
        // After close this logs and returns 0, not -1.
        if (closed) {
            Logger3.error("closed");
            return 0L;
        }
        long j = this.bytesRemaining;
        if (j == 0) {
            return -1L;
        }
        // Each read asks for at most the requested and remaining byte counts, capped at 8192.
        long e = super.read(Math.min(maxLength, Math.min(j, 8192L)), sink);
        if (e == -1L) {
            this.owner.connection.markBroken();
            ProtocolException protocolException = new ProtocolException("unexpected end of stream");
            finishBody(StreamCodec.TRUNCATED);
            throw sneakyThrow(protocolException);
        }
        long j2 = this.bytesRemaining - e;
        this.bytesRemaining = j2;
        if (j2 == 0) {
            finishBody(Headers.EMPTY);
        }
        return e;
    }

    @Override
    public final void close() {
        boolean success;
        if (closed) {
            return;
        }
        if (this.bytesRemaining != 0) {
            success = false;
            // success stays false if drain throws an IOException, so that failure takes the same
            // path as an incomplete drain.
            try {
                success = IoUtil.drain(this, 100);
            } catch (Exception e) {
                // Only I/O failures are ignored.
                if (!(e instanceof IOException)) {
                    throw e;
                }
            }
            if (!success) {
                this.owner.connection.markBroken();
                finishBody(StreamCodec.TRUNCATED);
            }
        }
        // Set on every path, so a second close returns at once.
        closed = true;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
