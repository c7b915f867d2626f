/*
 * Presents count ints stored in a BufferHolder2 buffer as a list, wrapping each one in a
 * BufferItem.
 */
package unnamed;

public final class EntryList extends AbstractItemList {
    public final BufferHolder2 source;
    public final int start;
    public final int count;

    public EntryList(BufferHolder2 source, int start, int count) {
        super(0);
        this.source = source;
        this.start = start;
        this.count = count;
    }

    @Override
    public final Object getItem(int i) {
        BufferHolder2 bufferHolder2 = this.source;
        // Element i is read at start + 4 + i * 4; with start 100, item 2 comes from 112.
        return new BufferItem(bufferHolder2, bufferHolder2.buffer.readInt((i * 4) + (this.start + 4)));
    }

    @Override
    public final int size() {
        return this.count;
    }
}
