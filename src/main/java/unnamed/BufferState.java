/*
 * Holds a flushed flag, an optional writer, and one TypedHolder that both buffer fields reference.
 */
package unnamed;

public final class BufferState {
    public boolean flushed;
    public final TypedHolder buffer;
    public final TypedHolder sharedBuffer; // same as buffer
    public BufferWriter writer;

    public BufferState() {
        TypedHolder holder = new TypedHolder(16);
        this.buffer = holder;
        this.sharedBuffer = holder;
    }
}
