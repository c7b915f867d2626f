/*
 * Keeps a list of ints together with a stored 4-byte count, as a composite of three children in
 * this order: the count header, the value buffer and a source block. Writes go through the buffer,
 * every resize also updates the header, and subclasses learn of changes through notifyChanged.
 */
package unnamed;

public abstract class CountedList extends CompositeChunk implements IntList {
    public final SourceBlock source;

    public final ByteBackedInt header;
    public final CodeBuffer backing;

    public CountedList(CodeBuffer backing, SourceBlock source) {
        super(3);
        this.source = source;
        this.header = new ByteBackedInt(4, 0);
        this.backing = backing;
        setChild(0, this.header);
        setChild(1, backing);
        setChild(2, source);
    }

    public final void appendValue(int value) {
        int i = size();
        // Resizes without notifying, so the new value is in place before the single notification
        // below.
        resizeTo(i + 1, false);
        set(i, value);
        notifyChanged();
    }

    public final void resizeTo(int size, boolean commit) {
        int oldSize = size();

        backing.resize(size);
        header.setValue(size);

        if (commit && oldSize != size) {
            notifyChanged();
        }
    }

    @Override
    public final void resize(int size) {
        resizeTo(size, true);
    }

    @Override
    public final int get(int index) {
        return backing.get(index);
    }

    @Override
    public void set(int index, int value) {
        backing.set(index, value);
    }

    @Override
    public int size() {
        return backing.size();
    }

    @Override
    public final void load(ReadContext context) {
        // Peeks the stored count and seeks back, so the header is still read again along with the
        // other children.
        if (header.owner == this) {
            int p = context.position;
            header.readValue(context);
            context.seek(p);
        }

        // Sizes the buffer to the stored count before the children load.
        backing.resize(header.value);
        super.load(context);
        notifyChanged();
    }

    public abstract void notifyChanged();

    public final SourceBlock getSource() {
        return source;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(": ");
        ValueHolder4 p = offset;
        if (p != null) {
            sb.append("offset=").append(p.get()).append(", ");
        }
        // The count is printed only when it disagrees with the buffer length.
        if (backing.size() != header.value) {
            sb.append("count=").append(header).append(", ");
        }
        sb.append(IntList.format(this));
        return sb.toString();
    }
}
