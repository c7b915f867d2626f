/*
 * Closeable whose close does nothing, however often it is called.
 */
package unnamed;

import java.io.Closeable;

public final class NoOpCloseable implements Closeable {
    @Override
    public void close() {
    }
}
