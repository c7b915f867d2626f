/*
 * Growable byte buffer whose put methods append at position, growing the array when needed, and
 * whose read methods decode values at offsets relative to position. Puts write multi-byte values
 * most significant byte first, while readShort, readInt, readLong and the checked uint readers
 * decode least significant byte first. The array is shared public state, so any code holding data
 * must re-read the field after a put, because a put may swap in a larger array.
 */
package unnamed;

public class ByteBufferStream implements ByteReader {
    public byte[] data;
    public int position;

    public ByteBufferStream() {
        position = 0;
        data = new byte[64]; // initial size
    }

    public ByteBufferStream(int position, byte[] data) {
        this.position = position;
        this.data = data;
    }

    /**
     * Leaves data null and position 0, so data must be assigned before any put, read or
     * ensureCapacity call.
     */
    public ByteBufferStream(int ignored) {}

    public void ensureCapacity(int increment) {
        // Grows to at least double the old length. For example, length 64, position 63 and
        // increment 4 give max(128, 67) = 128. Only the first position bytes are copied.
        byte[] newData = new byte[Math.max(data.length * 2, position + increment)];
        System.arraycopy(data, 0, newData, 0, position);
        data = newData;
    }

    /**
     * Returns the first index from s up to position holding b, or -1. At the last index the loop
     * re-reads position and recomputes its bounds from it.
     */
    public int indexOf(byte b, int s) {
        for (int i = s, limit = position, max = limit - 1; i < limit; i++) {
            if (b == byteAt(i)) {
                return i;
            }

            if (i == max) {
                limit = position;
                max = limit - 1;
            }
        }
        return -1;
    }

    public int readUnsignedByte(int s) {
        return data[position + s] & 0xff;
    }

    public void putByte(int a) {
        int npos = position + 1;

        if (npos > data.length) {
            ensureCapacity(1);
        }

        data[position] = (byte) a;
        position = npos;
    }

    public void putBytePair(int a, int b) {
        int npos = position + 2;

        if (npos > data.length) {
            ensureCapacity(2);
        }

        data[position] = (byte) a;
        data[position + 1] = (byte) b;
        position = npos;
    }

    public void putShort(int a) {
        int npos = position + 2;

        if (npos > data.length) {
            ensureCapacity(2);
        }

        data[position] = (byte) (a >>> 8); // MSB
        data[position + 1] = (byte) a;
        position = npos;
    }

    /**
     * Writes the low byte of a3, then a2 as a 16-bit value, high byte first. For example, a3 0x12
     * and a2 0x3456 give the bytes 12 34 56.
     */
    public void putUint24(int a3, int a2) {
        int npos = position + 3;

        if (npos > data.length) {
            ensureCapacity(3);
        }

        data[position++] = (byte) a3; // MSB

        data[position++] = (byte) (a2 >>> 8); // MSB
        data[position] = (byte) a2;
        // Resets position to npos after the post-increments above, so the net advance is exactly
        // three.
        position = npos;
    }

    public void putInt(int a) {
        int npos = position + 4;

        if (npos > data.length) {
            ensureCapacity(4);
        }

        data[position] = (byte) (a >>> 24); // MSB
        data[position + 1] = (byte) (a >>> 16);
        data[position + 2] = (byte) (a >>> 8);
        data[position + 3] = (byte) (a);
        position = npos;
    }

    public void putBytes(int length, byte[] arr) {
        if (position + length > data.length) {
            ensureCapacity(length);
        }

        // A null arr still advances position by length, reserving space without copying into it.
        if (arr != null) {
            System.arraycopy(arr, 0, data, position, length);
        }

        position += length;
    }

    /**
     * read next byte *
     *
     * @return int = 0xFF & byte
     */
    @Override
    public int read() {
        int n = data[position] & 0xff;
        position += 1;
        return n;
    }

    /**
     * Little-endian. For example, bytes 0x34 then 0x12 at position+s give 0x1234.
     */
    public int readUnsignedShort(int s) {
        int i0 = position + s;
        return (data[i0] & 0xFF) | (data[i0 + 1] & 0xFF) << 8;
    }

    public byte byteAt(int i) {
        // Index position itself passes this check. Indexes beyond it are reported through
        // Log3.fail and yield 0.
        if (i > position) {
            StringBuilder msg = MessageBuilders.start(i, "Out of range: ", ", max = ");
            Log3.fail(position, msg);
            return 0;
        }

        return data[i];
    }

    public int peekRelative(int i) {
        // Returns the signed byte value, -128 to 127, unlike readUnsignedByte.
        return data[position + i];
    }

    public int readShort(int s) {
        // The high byte is not masked, so it sign-extends. For example, bytes 0x01 then 0xFF give
        // 0xFFFFFF01, which is -255.
        return (((data[position + s] & 0xFF) | (data[position + s + 1] << 8)));
    }

    public int readInt(int s) {
        int off = position + s;
        return (data[off] & 0xFF) |
                (data[off + 1] & 0xFF) << 8 |
                (data[off + 2] & 0xFF) << 16 |
                (data[off + 3]) << 24;
    }

    public int readOptionalUint(int s) {
        int off = position + s;
        int ret = (data[off] & 0xFF) |
                (data[off + 1] & 0xFF) << 8 |
                (data[off + 2] & 0xFF) << 16 |
                (data[off + 3]) << 24;

        // Accepts -1 (all four bytes 0xFF) as well as every non-negative value. Anything else is
        // logged with its absolute offset and returns 0.
        if (ret >= -1) {
            return ret;
        }

        Log3.failFormatted(null,
                "Encountered optional uint " +
                        "that is out of range at offset 0x%x",
                new Object[]{off});
        return 0;
    }

    public int readSmallUint(int s) {
        int off = position + s;
        int ret = (data[off] & 0xFF) |
                (data[off + 1] & 0xFF) << 8 |
                (data[off + 2] & 0xFF) << 16 |
                (data[off + 3]) << 24;

        // Only non-negative values pass. A set top bit is logged and returns 0.
        if (ret >= 0) {
            return ret;
        }

        Log3.failFormatted(
                null, "Encountered small uint " + "that is out of range at offset 0x%x",
                new Object[]{off});
        return 0;
    }

    public int readUnsignedLongAsInt(int s) {
        int off = position + s;
        long ret = (long) (data[off] & 0xFF) |
                (long) (data[off + 1] & 0xFF) << 8 |
                (long) (data[off + 2] & 0xFF) << 16 |
                (long) (data[off + 3] & 0xFF) << 24 |
                (long) (data[off + 4] & 0xFF) << 32 |
                (long) (data[off + 5] & 0xFF) << 40 |
                (long) (data[off + 6] & 0xFF) << 48 |
                (long) (data[off + 7]) << 56;
        // Rejects values whose top bit is set and values above Integer.MAX_VALUE, logging the
        // offset and returning 0, so the int cast below cannot lose bits.
        if (ret < 0 || ret > Integer.MAX_VALUE) {
            Log3.failFormatted(null,
                    "Encountered out-of-range ulong at offset 0x%x",
                    new Object[]{off});
            return 0;
        }

        return (int) ret;
    }

    public long readLong(int s) {
        int off = position + s;
        return (long) (data[off] & 0xFF) |
                (long) (data[off + 1] & 0xFF) << 8 |
                (long) (data[off + 2] & 0xFF) << 16 |
                (long) (data[off + 3] & 0xFF) << 24 |
                (long) (data[off + 4] & 0xFF) << 32 |
                (long) (data[off + 5] & 0xFF) << 40 |
                (long) (data[off + 6] & 0xFF) << 48 |
                (long) (data[off + 7]) << 56;
    }
}
