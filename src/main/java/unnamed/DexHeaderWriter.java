/*
 * Fixed header whose byte form is the parent's bytes with three ints written over them: 0 at 16,
 * then the link and map offsets taken from the HeaderSource at 20 and 24.
 */
package unnamed;

public final class DexHeaderWriter extends FixedHeader {
    public final int linkOffset;
    public final int mapOffset;

    public DexHeaderWriter(HeaderSource headerSource) {
        super(headerSource);
        this.linkOffset = headerSource.linkOffset;
        this.mapOffset = headerSource.mapOffset;
    }

    @Override
    public final byte[] toBytes() {
        byte[] superBytes = super.toBytes();

        ByteWriter.writeInt(superBytes, 0, 16);
        ByteWriter.writeInt(superBytes, this.linkOffset, 20);
        ByteWriter.writeInt(superBytes, this.mapOffset, 24);

        return superBytes;
    }
}
