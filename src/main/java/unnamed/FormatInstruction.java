package unnamed;

/**
 * An instruction whose extension words sit at lower byte offsets before offset. Which words are
 * present depends on the flag bits.
 */
public final class FormatInstruction extends InstructionReader {
    public FormatInstruction(BufferHolder2 bufferHolder2, MethodDef methodDef, int i) {
        super(bufferHolder2, methodDef, i);
    }

    @Override
    public final int getCount() {
        ByteBufferStream byteBufferStream = ((BufferHolder2) this.source).data;
        int i = this.offset;
        int unsignedShort = byteBufferStream.readUnsignedShort(i) & 15;
        // With flag 8 set, an extra count is added. It sits one word per set flag bit before
        // offset, plus one more word when flag 16 is set. For example, flags 24 reads at offset
        // minus 6.
        if ((flags() & 8) != 0) {
            int bitCount = Integer.bitCount(flags());
            if ((flags() & 16) != 0) {
                bitCount++;
            }
            unsignedShort += byteBufferStream.readUnsignedShort(i - (bitCount * 2));
        }
        return unsignedShort;
    }

    public final int flags() {
        // The flags are the low 5 bits of the second 16-bit word.
        return ((BufferHolder2) this.source).data.readUnsignedShort(this.offset + 2) & 31;
    }

    @Override
    public final int getLiteral() {
        ByteBufferStream byteBufferStream = ((BufferHolder2) this.source).data;
        int i = this.offset;
        int unsignedShort = byteBufferStream.readUnsignedShort(i + 2) >> 5;
        if ((flags() & 16) == 0) {
            return unsignedShort;
        }
        // With flag 16 set, a 32-bit value is added: the low half at offset minus 2 and the high
        // half at offset minus 4.
        return unsignedShort + byteBufferStream.readUnsignedShort(i - 2) + (byteBufferStream.readUnsignedShort(i - 4) << 16);
    }

    @Override
    public final int nextOffset() {
        // The size is always 4 bytes, because the extension words lie before offset.
        return this.offset + 4;
    }

    @Override
    public final int operandSize() {
        ByteBufferStream byteBufferStream = ((BufferHolder2) this.source).data;
        int i = this.offset;
        int unsignedShort = (byteBufferStream.readUnsignedShort(i) >> 12) & 15;
        int unsignedShort2 = (byteBufferStream.readUnsignedShort(i) >> 8) & 15;
        // Flag 2 adds a word located 1 word back, or 3 words back with flag 16, and one word
        // further back with flag 1.
        if ((flags() & 2) != 0) {
            int i2 = 1;
            if ((flags() & 16) != 0) {
                i2 = 3;
            }
            if ((flags() & 1) != 0) {
                i2++;
            }
            unsignedShort2 += byteBufferStream.readUnsignedShort(i - (i2 * 2));
        }
        int i3 = unsignedShort + unsignedShort2;
        if ((flags() & 1) != 0) {
            return byteBufferStream.readUnsignedShort(i - (((flags() & 16) > 0 ? 3 : 1) * 2)) + i3;
        }
        return i3;
    }

    @Override
    public final int readValue() {
        BufferHolder2 bufferHolder2 = (BufferHolder2) this.source;
        MethodDef methodDef = (MethodDef) this.owner;
        int i = methodDef.methodIndex;
        // Entries are grouped by 16 methods, with 4 bytes per group. For example, index 37 reads
        // group entry +8 and bit 5.
        int i2 = (i / 16) * 4;
        int i3 = i % 16;
        ByteBufferStream baseStream = bufferHolder2.base;
        int smallUint = baseStream.readSmallUint(116);
        int tableStart = baseStream.readSmallUint(120) + smallUint;
        ByteBufferStream dataStream = bufferHolder2.data;
        int smallUint2 = dataStream.readSmallUint(tableStart + i2) + smallUint;
        DecodeCursor cursor = new DecodeCursor(smallUint2, 6, dataStream);
        int high = cursor.nextByte() << 8;
        // 16-bit presence mask; bit i3 tells whether this entry is stored
        int i4 = cursor.nextByte() + high;
        // A clear bit means no value is stored for this method, and the method returns 0.
        if ((1 << i3 & i4) == 0) {
            return 0;
        }
        // The mask keeps bits below i3; for example, i3 = 5 gives mask 0x1F. The values of the
        // earlier set entries are summed as deltas onto the base.
        int bitCount = Integer.bitCount(65535 >> 16 - i3 & i4);
        int smallUint3 = baseStream.readSmallUint(124);
        for (int i5 = 0; i5 < bitCount; i5++) {
            smallUint3 += cursor.nextNumber();
        }
        return cursor.nextNumber() + smallUint3;
    }
}
