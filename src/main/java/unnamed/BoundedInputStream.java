/*
 * Concrete bounded stream over an InputStream with a declared length, marked open under its own
 * lock.
 */
package unnamed;

import java.io.InputStream;

public final class BoundedInputStream extends AbstractBoundedStream {
    public BoundedInputStream(InputStream stream, long declaredLength) {
        super(stream, declaredLength);
        synchronized (this) {
            this.closed = false;
        }
    }
}
