/*
 * Builds an InstructionReader from the constant 5 and registers this holder with the given
 * invokable during construction.
 */
package unnamed;

public final class BufferHolder {
    public final InstructionReader buffer;

    public BufferHolder(Invokable invokable) {
        buffer = new InstructionReader(5);
        invokable.register(this);
    }
}
