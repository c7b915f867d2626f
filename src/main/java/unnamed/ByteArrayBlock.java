/*
 * A block owned by a parent source that carries a byte array, passing false to the base block.
 */
package unnamed;

public final class ByteArrayBlock extends Block {
    public final byte[] bytes;

    public ByteArrayBlock(BlockSource parent, byte[] bytes) {
        super(parent, false);
        this.bytes = Arrays2.copyOf(bytes);
    }
}
