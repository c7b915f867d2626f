/*
 * Range source over a byte stream whose createInner output depends on kind: kind 0 passes an aa1
 * holder's u and the cursor to Comparators.g0, and any other kind wraps a dd1 holder's a with the
 * cursor in a new gd1.
 */
package unnamed;

public final class IndexedSource2 extends d86 {
    public final int kind;
    public final Object holder;

    public IndexedSource2(Object holder, ByteBufferStream stream, int start, int end, int kind) {
        super(stream, start, end);
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object createInner(DecodeCursor decodeCursor, int i) {
        switch (this.kind) {
            case 0:
                // The holder's runtime type must match kind; a mismatch throws ClassCastException
                // here on the first createInner call.
                aa1 first = (aa1) this.holder;
                return Comparators.g0(first.u, decodeCursor);
            default:
                dd1 second = (dd1) this.holder;
                return new gd1(second.a, decodeCursor);
        }
    }
}
