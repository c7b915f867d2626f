/*
 * Instruction format whose operand layout depends on kind. Kind 0 uses byte fields, kinds 1 to 3
 * use nibble fields for indexed values plus a short operand, and other kinds put a byte at
 * position 1 and a short at position 2. Each indexed read has a matching write at the same
 * position, and maxValue gives the ceiling that matches each field's width.
 */
package unnamed;

import java.io.IOException;

public final class SwitchFormat extends InstructionFormat {
    /**
     * Chooses the field layout for every read and write below; the value 4 also turns
     * writeIfNotEmpty into a no-op.
     */
    public final int kind;

    public SwitchFormat(int kind, Opcode opcode) {
        super(1, opcode);
        this.kind = kind;
    }

    private final void flushOperand(CodeWriter writer) {}

    /**
     * Kind 0 reads the byte one past index; kinds 1 to 3 read the nibble two past index; other
     * kinds ignore the exact index beyond choosing position 1 for index 0 and position 2 for any
     * other.
     */
    @Override // unnamed.InstructionFormat
    public final int readValue(int index) {
        switch (this.kind) {
            case 0:
                return this.data.readByte(index + 1);
            case 1:
                return readNibble(index + 2);
            case 2:
                return readNibble(index + 2);
            case 3:
                return readNibble(index + 2);
            default:
                if (index == 0) {
                    return this.data.readByte(1);
                }
                return this.data.readShort(2);
        }
    }

    /**
     * Kind 4 writes nothing; every other kind uses the inherited output.
     */
    @Override // unnamed.InstructionFormat
    public void writeIfNotEmpty(CodeWriter writer) throws IOException {
        switch (this.kind) {
            case 4:
                return;
            default:
                super.writeIfNotEmpty(writer);
                return;
        }
    }

    /**
     * Writes to the same position that readValue reads for each kind, so a value that fits
     * maxValue reads back unchanged.
     */
    @Override // unnamed.InstructionFormat
    public final void writeBranch(int index, int value) {
        switch (this.kind) {
            case 0:
                writeByte(index + 1, value);
                return;
            case 1:
                writeNibble(index + 2, value);
                return;
            case 2:
                writeNibble(index + 2, value);
                return;
            case 3:
                writeNibble(index + 2, value);
                return;
            default:
                if (index == 0) {
                    writeByte(1, value);
                    return;
                } else {
                    writeShort(2, value);
                    return;
                }
        }
    }

    /**
     * Kind 3 computes the size instead of reading it, and kinds 4 and above defer to
     * InstructionFormat.
     */
    @Override // unnamed.InstructionFormat
    public int readSize() {
        switch (this.kind) {
            case 0:
                return this.data.readByte(3);
            case 1:
                return this.data.readShort(2);
            case 2:
                return this.data.readShort(2);
            case 3:
                return computeSize();
            default:
                return super.readSize();
        }
    }

    @Override // unnamed.InstructionFormat
    public int readSignedByte() {
        switch (this.kind) {
            case 0:
                int size = readSize();
                // Treats the unsigned byte as two's complement: 200 becomes -56, while 127 stays
                // 127.
                if (size > 127) {
                    return size - 256;
                }
                return size;
            default:
                return super.readSignedByte();
        }
    }

    /**
     * Kind 0 writes the byte at position 3 that readSize reads for kind 0; kinds 1 to 3 write a
     * short at position 2.
     */
    @Override // unnamed.InstructionFormat
    public void writeOperand(int value) {
        switch (this.kind) {
            case 0:
                writeByte(3, value);
                return;
            case 1:
                writeShort(2, value);
                return;
            case 2:
                writeShort(2, value);
                return;
            case 3:
                writeShort(2, value);
                return;
            default:
                super.writeOperand(value);
                return;
        }
    }

    /**
     * The limits follow field width: 255 for an 8-bit byte, 15 for a 4-bit nibble and 65535 for a
     * 16-bit short.
     */
    @Override // unnamed.InstructionFormat
    public final int maxValue(int index) {
        switch (this.kind) {
            case 0:
                return 255;
            case 1:
                return 15;
            case 2:
                return 15;
            case 3:
                return 15;
            default:
                return index == 0 ? 255 : 65535;
        }
    }
}
