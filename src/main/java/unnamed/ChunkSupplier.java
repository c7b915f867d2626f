/*
 * Splits an array of DataSource objects into 1 MiB (1048576-byte) chunks and hands them out one
 * per get() call, in source order, until all have been served. The constructor counts the chunks
 * in each source once. Each get() claims a global index from a shared atomic counter, walks the
 * per-source counts to find the source and the offset, then reads that slice into a fresh buffer.
 * Threads may call get() concurrently and each receives a distinct chunk; null signals that none
 * remain.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public final class ChunkSupplier implements Supplier<Chunk> {
    public final DataSource[] sources;
    public final int[] chunkCounts;
    public final int chunkTotal;
    public final AtomicInteger nextIndex;

    public ChunkSupplier(DataSource[] sources) {
        this.sources = sources;

        chunkCounts = new int[sources.length];
        int chunkTotal = 0;

        for (int i = 0; i < sources.length; i++) {
            // Rounds up: a 2621440-byte source gives (2621440 + 1048575) / 1048576 = 3 chunks, and
            // an empty source gives 0.
            long chunksInSourceLong = (sources[i].size() + 1048575L) / 1048576L;
            if (chunksInSourceLong > Integer.MAX_VALUE) {
                throw new RuntimeException(String.format("Number of chunks in dataSource[%d] is greater than max int.", i));
            }
            int chunksInSource = (int) chunksInSourceLong;
            chunkCounts[i] = chunksInSource;
            chunkTotal += chunksInSource;
        }

        this.chunkTotal = chunkTotal;
        nextIndex = new AtomicInteger(0);
    }

    @Override
    public final Chunk get() {
        int index = nextIndex.getAndIncrement();
        // The negative check also covers the counter wrapping past Integer.MAX_VALUE after many
        // extra calls.
        if (index < 0 || index >= chunkTotal) return null;

        long chunkIdx = index;

        int sourceIdx = 0;
        // Zero-count sources are skipped because chunkIdx >= 0 holds for them. With counts [3, 2],
        // index 4 ends at source 1 with chunkIdx 1.
        while (sourceIdx < sources.length && chunkIdx >= chunkCounts[sourceIdx]) {
            chunkIdx -= chunkCounts[sourceIdx];
            sourceIdx++;
        }

        long sourceSize = sources[sourceIdx].size();
        long chunkStartOffset = chunkIdx * 1048576L;

        // Only a source's last chunk can be short: for 2621440 bytes, chunk 2 starts at 2097152
        // and holds 524288 bytes.
        int chunkSize = (int) Math.min(sourceSize - chunkStartOffset, 1048576L); // Fits within int, as it is at most 1048576 bytes.

        ByteBuffer buffer = ByteBuffer.allocate(chunkSize);

        try {
            sources[sourceIdx].read(chunkSize, chunkStartOffset, buffer);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read chunk", e);
        }
        ((Buffer) buffer).rewind();

        return new Chunk(index, chunkSize, buffer);
    }
}
