/*
 * A 24-byte value that holds the MARKER constant. The constructor allocates the buffer and writes
 * MARKER into it; readFrom reallocates the buffer and fills it from a stream, and toString shows
 * the leading value followed by the marker bytes.
 */
package unnamed;

import java.io.InputStream;

public final class SignatureBlockHeader extends BaseValue {
    public static final byte[] MARKER = {65, 80, 75, 32, 83, 105, 103, 32, 66, 108, 111, 99, 107, 32, 52, 50};

    public SignatureBlockHeader() {
        super(24, 1);
        allocate(24, false);
        putBytes(0, 8, 16, MARKER);
    }

    @Override
    public String toString() {
        String value = Emitter2.valueAt(0, this.bytes);
        // Up to 16 bytes after the 8-byte prefix
        int length = this.bytes.length - 8;
        byte[] magic;
        // A buffer of 8 bytes or fewer gives an empty bracket; a 24-byte buffer gives length 16,
        // and a 30-byte one is clamped to 16.
        if (length <= 0) {
            magic = new byte[0];
        } else {
            if (16 <= length) {
                length = 16;
            }
            magic = new byte[length];
            System.arraycopy(this.bytes, 8, magic, 0, length);
        }
        // new String decodes with the platform default charset.
        return value + " [" + new String(magic) + "]";
    }

    @Override
    public int readFrom(InputStream inputStream) {
        try {
            allocate(24, false);
            // A single read may return fewer than bytes.length bytes, or -1 at end of stream; that
            // count is returned as-is.
            return inputStream.read(this.bytes, 0, this.bytes.length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
