/*
 * Iterates over the lines of a BufferedReader, keeping at most one line read ahead.
 */
package unnamed;

import java.io.BufferedReader;
import java.util.Iterator;

public final class LineIterator implements Iterator, IteratorBase {
   public final LineSource reader;
   public String line;
   public boolean eof;

   public LineIterator(LineSource reader) {
      this.reader = reader;
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public final boolean hasNext() {
      try {
         // Reads only when no line is buffered; once readLine returns null the eof flag stops all
         // further reads, so repeated hasNext calls return the same answer.
         if (line == null && !eof && (line = ((BufferedReader) reader.bufferedReader).readLine()) == null) {
            eof = true;
         }
         return line != null;
      } catch (Throwable thrown) {
         // Reader exceptions, including IOException, pass through unchanged without being
         // declared.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final Object next() {
      if (hasNext()) {
         String current = this.line;
         // Clearing the buffered line makes the next hasNext read a fresh one.
         this.line = null;
         return current;
      }
      ThrowHelper.noSuchElement();
      return null;
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
