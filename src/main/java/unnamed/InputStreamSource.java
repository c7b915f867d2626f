/*
 * Adapts a plain InputStream into a Source that fills a segmented Buffer. Each read checks the
 * timeout, copies into the free space at the end of the buffer's tail segment, and updates the
 * buffer's sizes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamSource implements Source {
   public final InputStream input;
   public final Timeout timeout;

   public InputStreamSource(InputStream input, Timeout timeout) {
      this.input = input;
      this.timeout = timeout;
   }

   @Override
   public final long read(long byteCount, Buffer sink) {
      try {
         try {
            // A zero-byte request returns before the timeout check and without touching the sink.
            if (byteCount == 0L) {
               return 0L;
            }

            this.timeout.throwIfReached();
         
            Segment tail = sink.writableSegment(1);
            // Caps the copy at the room left in an 8192-byte segment, e.g. limit 8000 and
            // byteCount 1000 copies at most 192 bytes.
            int maxToCopy = (int)Math.min(byteCount, (long)(8192 - tail.limit));
            int bytesRead = this.input.read(tail.data, tail.limit, maxToCopy);
            if (bytesRead == -1) {
               // At end of stream, a tail segment that holds no bytes is unlinked from the sink
               // and recycled before -1 is returned.
               if (tail.pos == tail.limit) {
                  sink.head = tail.pop();
                  SegmentPool.recycle(tail);
               }
            
               return -1L;
            } else {
               tail.limit += bytesRead;
               sink.size += (long)bytesRead;
               return (long)bytesRead;
            }
         } catch (AssertionError e) {
            // Only assertion errors judged I/O related become IOException; any other is rethrown
            // unchanged.
            if (Throwables.isIoRelated(e)) {
               throw new IOException(e);
            } else {
               throw e;
            }
         }
      } catch (Throwable e) {
         // Lets checked exceptions such as the IOException above escape a method that declares
         // none.
         throw rethrow(e);
      }
   }

   @Override
   public final Timeout timeout() {
      return this.timeout;
   }

   @Override
   public final void close() throws IOException {
      this.input.close();
   }

   @Override
   public final String toString() {
      return "source(" + this.input + ")";
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
