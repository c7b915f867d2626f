/*
 * Wraps a stream and keeps two bytes read ahead of what it hands out, so each byte is returned two
 * reads late and the last two source bytes are held back. The constructor fills this window and
 * throws EOFException when the source has fewer than two bytes.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class HeaderSkippingInputStream extends ReleasingInputStream {
    public boolean eof;
    public boolean atStart;
    public int first;
    public int second;

    public HeaderSkippingInputStream(InputStream source, int limit) throws IOException {
        super(source, limit);
        this.eof = false;
        this.atStart = true;
        this.first = source.read();
        this.second = source.read();
        if(this.second < 0) {
            throw new EOFException();
        }

        this.checkEndOfStream();
    }

    // Two zero bytes held ahead mark the end of the stream.
    public final boolean checkEndOfStream() {
        // For example, with source bytes A B C 0 0, reads return A, B and C; the window then holds
        // 0 0, so the next read returns -1 and releases the source.
        if(!this.eof && this.atStart && this.first == 0) {
            if(this.second == 0) {
                this.eof = true;
                this.releaseSource();
            }
        }

        return this.eof;
    }

    @Override
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        // The bulk path copies the two held bytes to the front of the buffer, reads the rest after
        // them, then refills the window and returns count + 2.
        if(!this.atStart && length >= 3) {
            if(this.eof) {
                return -1;
            }

            InputStream source = this.wrapped;
            int count = source.read(bytes, offset + 2, length - 2);
            if(count < 0) {
                throw new EOFException();
            }

            bytes[offset] = ((byte)this.first);
            bytes[offset + 1] = ((byte)this.second);
            this.first = source.read();
            this.second = source.read();
            if(this.second < 0) {
                throw new EOFException();
            }
            else {
                return count + 2;
            }
        }

        return super.read(bytes, offset, length);
    }

    @Override
    public final int read() throws IOException {
        if(this.checkEndOfStream()) {
            return -1;
        }

        InputStream source = this.wrapped;
        int next = source.read();
        // A source that ends before the end marker is seen raises EOFException instead of
        // returning -1.
        if(next < 0) {
            throw new EOFException();
        }

        int result = this.first;
        this.first = this.second;
        this.second = next;
        return result;
    }
}
