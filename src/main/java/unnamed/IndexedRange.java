/*
 * Iterable over a start/end window of an InstructionReader; each call to iterator creates a fresh
 * InstructionDecoder positioned at start.
 */
package unnamed;

import java.util.Iterator;

public final class IndexedRange implements Iterable {

    public final InstructionReader source;
    public final int start;
    public final int end;

    public IndexedRange(int start, int end, InstructionReader source) {
        this.source = source;
        this.start = start;
        this.end = end;
    }

    @Override
    public final Iterator iterator() {
        // Requires source.source to be a BufferHolder2, otherwise the cast throws
        // ClassCastException.
        return new InstructionDecoder(this, ((BufferHolder2) source.source).buffer, start);
    }
}
