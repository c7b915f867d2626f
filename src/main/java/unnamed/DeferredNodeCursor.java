/*
 * Reads an index from the decode cursor at position i + 1 during construction, then pairs it with
 * the parent buffer to build a new ab1 on every a() call.
 */
package unnamed;

public final class DeferredNodeCursor extends jw {
    public final BufferHolder2 parent;
    public final int index;

    public DeferredNodeCursor(BufferHolder2 parent, DecodeCursor decodeCursor, int i) {
        this.parent = parent;
        this.index = decodeCursor.w(i + 1);
    }

    @Override
    public final bu1 a() {
        return new ab1(this.parent, this.index);
    }
}
