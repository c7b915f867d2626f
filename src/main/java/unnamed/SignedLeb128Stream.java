package unnamed;

/**
 * Signed LEB128 int: 7 payload bits per byte, high bit set on every byte but the last, at most 5
 * bytes.
 */
public final class SignedLeb128Stream extends IntValueSlot {
    public SignedLeb128Stream(int first, int second) {
        super(first, second);
    }

    @Override // unnamed.IntValueSlot
    public final int readValue(ReadContext m) {
        int position = m.position;
        int b = 128;
        int i = 0;
        int result = 0;
        // b starts at 128 so at least one byte is always read.
        while (b > 127 && i < 5) {
            b = m.read();
            // End of input yields 0 rather than a partial value.
            if (b == -1) {
                Logger3.log("Finished reading: ", m);
                return 0;
            }
            result |= (b & 127) << (i * 7);
            i++;
        }
        // Five bytes that all carry the high bit are rejected and yield 0.
        if (i == 5 && b > 127) {
            Logger2.error("Invalid sleb128 integer");
            return 0;
        }
        // Sign-extend from the number of bits actually read; a full 5-byte value needs no extension.
        int bitsUnused = 32 - (i * 7);
        // Example: the single byte 0x7F gives result 127 and bitsUnused 25, so it decodes to -1.
        int decoded = bitsUnused > 0 ? (result << bitsUnused) >> bitsUnused : result;
        int consumed = m.position - position;
        m.setPosition(position);
        reserve(consumed, false);
        m.setBuffer(this.buffer);
        return decoded;
    }

    @Override // unnamed.IntValueSlot
    public final void onValueChanged(int i) {
        reserve(5, false);
        byte[] bytes = this.buffer;
        int value = i;
        int size = 0;
        if (value >= 0) {
            int remaining = value;
            while (true) {
                // Positive values stop only when bit 6 of the last byte is clear, so 64 encodes as
                // 0xC0 0x00.
                if (remaining > 63) {
                    bytes[size] = (byte) ((remaining & 127) | 128);
                    size++;
                    remaining >>>= 7;
                } else {
                    bytes[size] = (byte) (remaining & 127);
                    break;
                }
            }
            size++;
        } else {
            int remaining = value;
            while (true) {
                // Negative values stop only when bit 6 is set; -1 encodes as the single byte 0x7F.
                if (remaining < -64) {
                    bytes[size] = (byte) ((remaining & 127) | 128);
                    size++;
                    remaining >>= 7;
                } else {
                    bytes[size] = (byte) (remaining & 127);
                    break;
                }
            }
            size++;
        }
        reserve(size, false);
    }
}
