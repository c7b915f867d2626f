/*
 * Declares a byte stream with an end-of-stream flag, its backing buffer, single and bulk reads,
 * and skipping.
 */
package unnamed;

import java.io.EOFException;

public interface ByteStream extends ByteSourceBase {
   boolean getEof();

   ByteBuf getBuffer();

   byte readByte();

   int readBytes(byte[] sink, int offset, int byteCount);

   void skipFully(long byteCount) throws EOFException;

   boolean trySkip(long byteCount);
}
