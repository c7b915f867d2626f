package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An abstract input reader that reads up to a fixed number of bytes, reacts to a specific state
 * value, and optionally consumes extra bytes when that state is active. Subclasses provide the
 * behavior for reading the extra data when the target state is detected.
 */
public abstract class LimitedInputReader extends BaseValue {
    public final int limit;
    public final Mode targetState;

    /**
     * Constructs a reader that will read up to {@code limit} bytes and monitor for the given
     * {@code targetState}. When that state is detected after reading, extra bytes will be consumed
     * via subclass-defined logic.
     *
     * @param limit the number of bytes to read in the primary phase
     * @param state the state that triggers additional data
     */
    public LimitedInputReader(int limit, Mode state) {
        super(limit, 1);
        this.limit = limit;
        this.targetState = state;
    }

    /**
     * Looks up the mode whose code is stored at offset 0, using 0 when fewer than four bytes are
     * held. Returns null if no mode matches.
     *
     * @return the detected state, or null
     */
    public final Mode findStateByCode() {
        // The state code is the int in the first four bytes. A shorter buffer reads as code 0,
        // which still matches a mode whose code is 0.
        int code = this.byteLength() < 4 ? 0 : Emitter2.readInt(0, this.bytes);
        for (var state : Mode.ALL) {
            if (code == state.code) {
                return state;
            }
        }
        return null;
    }

    /**
     * Reads any additional bytes required when the target state is active. To be overridden by
     * subclasses; default returns zero.
     *
     * @param input the input stream to read extra data from
     * @return number of extra bytes read
     */
    public int readExtra(InputStream input) throws IOException {
        return 0;
    }

    /**
     * Returns true if the detected state equals the configured {@code targetState}.
     */
    public final boolean isTargetState() {
        return this.findStateByCode() == targetState;
    }

    /**
     * Sets the state code into the underlying value for subsequent processing.
     *
     * @param state the state to set
     */
    public final void setStateCode(Mode state) {
        var code = state.code;
        // A buffer too short to hold a code is left unchanged and no error is raised.
        if (this.byteLength() < 4) {
            return;
        }
        this.writeInt(0, code);
    }

    /**
     * Reads up to {@code limit} bytes, then reads extra bytes via readExtra if the state matches
     * the targetState. On a short read the stored state code is cleared if it was the target one.
     *
     * @param input the input stream to read from
     * @return total bytes read including extra
     */
    @Override
    public final int readFrom(InputStream input) {
        try {
            // The buffer is resized to the full limit before every read, so an earlier short read
            // does not shrink the next one.
            this.resize(this.limit, false);
            var data = this.bytes;
            int expected = data.length;
            // This is a single read call. End of stream empties the buffer and is returned as is;
            // any other count than the buffer length is handled as a short read.
            int readCount = input.read(data, 0, expected);
            if (readCount < 0) {
                this.resize(0, false);
                return readCount;
            }
            if (readCount != expected) {
                this.resize(readCount, false);
                // On a short read a target code is zeroed, so the partial record does not go on to
                // readExtra.
                if (this.isTargetState() && this.byteLength() >= 4) {
                    this.writeInt(0, 0);
                }
            }
            if (!this.isTargetState()) {
                return readCount;
            }
            int extra = readExtra(input);
            return extra + readCount;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the stream unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception is thrown without being declared. The
        // return type lets callers write "throw".
        throw (T) thrown;
    }
}
