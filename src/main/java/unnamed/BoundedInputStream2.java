/*
 * Exposes exactly length bytes of an underlying stream, counting down remaining and calling
 * releaseSource as soon as it reaches zero. Reads past the end return -1, and a source that ends
 * early is reported through Logger3.prematureEnd.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BoundedInputStream2 extends ReleasingInputStream {
   public final int length;
   public int remaining;
   public static final byte[] EMPTY_BYTES = new byte[0];

   public BoundedInputStream2(InputStream source, int length, int limit) {
      super(source, limit);
      // A zero length releases the source at once, since nothing will ever be read; a negative
      // length is rejected.
      if (length <= 0) {
         if (length < 0) {
            Logger3.illegalArgument("negative lengths not allowed");
            throw null;
         }

         this.releaseSource();
      }

      this.length = length;
      this.remaining = length;
   }

   public final byte[] readBytes() throws IOException {
      int left = this.remaining;
      if (left == 0) {
         return EMPTY_BYTES;
      } else if (left < this.limit) {
         byte[] bytes = new byte[left];
         // The count readFully reports is subtracted, so any shortfall leaves remaining above zero
         // and takes the premature-end path.
         this.remaining = left - Ripples.readFully(this.source, bytes, left);
         if (this.remaining == 0) {
            this.releaseSource();
            return bytes;
         } else {
            Logger3.prematureEnd(this.length, this.remaining);
            return null;
         }
      } else {
         Logger3.outOfBounds(this.remaining, this.limit, " >= ", "corrupted stream - out of bounds length found: ");
         return null;
      }
   }

   @Override
   public final int read(byte[] buffer, int offset, int count) throws IOException {
      int left = this.remaining;
      if (left == 0) {
         return -1;
      } else {
         // Clamps the request to what is left, e.g. count 8 with 3 left asks the source for only
         // 3.
         int toRead = Math.min(count, left);
         int read = this.source.read(buffer, offset, toRead);
         if (read >= 0) {
            left = this.remaining - read;
            this.remaining = left;
            if (left == 0) {
               this.releaseSource();
            }

            return read;
         } else {
            Logger3.prematureEnd(this.length, this.remaining);
            return 0;
         }
      }
   }

   @Override
   public final int read() throws IOException {
      if (this.remaining == 0) {
         return -1;
      } else {
         int value = this.source.read();
         if (value >= 0) {
            --this.remaining;
            if (this.remaining == 0) {
               this.releaseSource();
            }

            return value;
         } else {
            Logger3.prematureEnd(this.length, this.remaining);
            return 0;
         }
      }
   }
}
