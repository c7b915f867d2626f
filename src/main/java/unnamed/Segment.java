/*
 * Node in a doubly linked chain of byte buffers whose readable bytes lie between pos and limit of
 * data. A segment from the no-argument constructor owns a fresh 8192-byte array, while shared()
 * returns non-owning views over the same array, counted in one AtomicCounter. writeTo moves bytes
 * from this segment into an owning sink and compacts the sink first when needed.
 */
package unnamed;

public final class Segment {

    public int pos;
    public int limit;
    public boolean owner;
    public Segment next;
    public Segment prev;
    public AtomicCounter sharing;
    public final byte[] data;

    public Segment() {
        this.data = new byte[8192];
        this.owner = true;
        this.sharing = null;
    }

    public Segment(byte[] data, int pos, int limit, AtomicCounter sharing) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.sharing = sharing;
        this.owner = false;
    }

    public final int writableBytes() {
        return data.length - limit;
    }

    public final int readableBytes() {
        return limit - pos;
    }

    public final byte getByte(int offset) {
        return data[pos + offset];
    }

    /**
     * Unlinks this segment from its neighbours and returns the former next, or null when it was
     * last.
     */
    public final Segment pop() {
        Segment result = next;
        Segment p = prev;
        if (p != null) {
            p.next = next;
        }
        Segment n = next;
        if (n != null) {
            n.prev = prev;
        }
        next = null;
        prev = null;
        return result;
    }

    public final void push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        if (next != null) {
            next.prev = segment;
        }
        next = segment;
    }

    public final Segment shared() {
        // The counter is created on first use and kept by the original and every view, and each
        // call adds one to it.
        if (sharing == null) {
            AtomicCounter counter = new AtomicCounter();
            sharing = counter;
        }
        AtomicCounter counter = sharing;
        int startPos = pos;
        int endLimit = limit;
        AtomicCounter.UPDATER.incrementAndGet(counter);
        return new Segment(data, startPos, endLimit, counter);
    }

    public final void writeTo(Segment sink, int count) {
        if (!sink.owner) {
            Logger3.fail("only owner can write");
            return;
        }
        // When the bytes would not fit after the sink's limit, the sink's readable bytes move to
        // the front; this is refused if the counter shows sharers or the total still exceeds 8192.
        // For example, pos 8000, limit 8100 and count 200 give 8300, which compacts to limit 100
        // and then reaches 300.
        if (sink.limit + count > 8192) {
            if (sink.sharing != null) {
                AtomicCounter c = sink.sharing;
                if (c.count > 0) {
                    throw new IllegalArgumentException();
                }
            }
            if ((sink.limit + count) - sink.pos > 8192) {
                throw new IllegalArgumentException();
            }
            byte[] buf = sink.data;
            ArrayUtils.copyRange(buf, buf, 0, sink.pos, sink.limit);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }
        byte[] buf2 = data;
        byte[] otherBuf = sink.data;
        int limit = sink.limit;
        ArrayUtils.copyRange(buf2, otherBuf, limit, pos, pos + count);
        sink.limit += count;
        pos += count;
    }
}
