/*
 * Adapts a ByteStream into a java.io InputStream. Before each available and read call it asks the
 * source supplier for a Boolean closed flag. Reads pull directly from the shared buffer, and
 * closing this stream closes that buffer.
 */
package unnamed;

import java.io.InputStream;

public final class ByteBufferInputStream extends InputStream {
   public final ByteStream buffer;
   public final Supplier2 source;

   public ByteBufferInputStream(Supplier2 source, ByteStream buffer) {
      this.source = source;
      this.buffer = buffer;
   }

   @Override
   public final int available() {
      boolean closed = ((Boolean)this.source.get()).booleanValue();
      if(!closed) {
         long size = this.buffer.getBuffer().size;
         // The buffer size is a long, so it is capped at Integer.MAX_VALUE: a size of 3000000000
         // reports 2147483647.
         return (int)Math.min(size, 2147483647L);
      } else {
         Logger2.fail("Underlying source is closed.");
         return 0;
      }
   }

   @Override
   public final void close() {
      try {
         this.buffer.close();
      } catch (Throwable thrown) {
         // Rethrows any Throwable without wrapping it, checked exceptions included, even though
         // close here declares none.
         throw rethrow(thrown);
      }
   }

   @Override
   public final int read(byte[] bytes, int offset, int length) {
      bytes.getClass();
      boolean closed = ((Boolean)this.source.get()).booleanValue();
      if(!closed) {
         int capacity = bytes.length;
         ComposeHelpers.checkBufferRange(capacity, offset, length);
         // readBytes takes an end index rather than a count, so offset 2 with length 5 reads into
         // positions 2 through 6.
         return this.buffer.readBytes(bytes, offset, offset + length);
      } else {
         Logger2.fail("Underlying source is closed.");
         return 0;
      }
   }

   @Override
   public final String toString() {
      return this.buffer + ".asInputStream()";
   }

   @Override
   public final int read() {
      boolean closed = ((Boolean)this.source.get()).booleanValue();
      if(!closed) {
         ByteStream buffer = this.buffer;
         boolean exhausted = buffer.isEof();
         // Masking with 255 maps signed bytes into 0..255, so byte -1 is returned as 255 and -1
         // stays reserved for end of stream.
         return exhausted?-1:buffer.readByte() & 255;
      } else {
         Logger2.fail("Underlying source is closed.");
         return 0;
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
