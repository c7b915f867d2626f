/*
 * Returns the stream's internal buffer itself, not a copy. Only the first size() bytes hold
 * written data, and further writes that grow the stream may replace the array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public ExposedByteArrayOutputStream(int size) {
        super(size);
    }

    public final byte[] getBuffer() {
        byte[] bytes = this.buf;
        return bytes;
    }
}
