/*
 * Receives written objects and hands objects back through poll; the default close simply calls
 * finish.
 */
package unnamed;

public interface ChunkSink extends AutoCloseable {
    void write(Object polyData);
    void finish();
    @Override
    default void close() {
        finish();
    }

    Object poll();
}
