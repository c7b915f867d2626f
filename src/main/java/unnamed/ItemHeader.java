package unnamed;

/**
 * Reads unsigned 16-bit fields at fixed offsets from position: the type index at +2 and the size
 * at +4.
 */
public final class ItemHeader extends BaseInstruction implements IndexedItem {
    public ItemHeader(BufferHolder2 bufferHolder2, CodeItem codeItem, int i) {
        super(bufferHolder2, codeItem, i);
    }

    @Override
    public final int getTypeIndex() {
        return this.dex.data.readUnsignedShort(this.position + 2);
    }

    @Override
    public final int size() {
        return this.dex.data.readUnsignedShort(this.position + 4);
    }
}
