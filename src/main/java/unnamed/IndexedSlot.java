/*
 * An instruction whose index is read from the holder's data two positions past its offset.
 */
package unnamed;

public final class IndexedSlot extends BaseInstruction implements Indexed {
    public IndexedSlot(BufferHolder2 holder, CodeItem dm, int offset) {
        super(holder, dm, offset);
    }

    @Override
    public final int getIndex() {
        return this.holder.data.read(offset + 2);
    }
}
