/*
 * Instruction view that reads register A as the unsigned byte at instructionStart + 1 and the code
 * offset as the unsigned 16-bit value at instructionStart + 2, both from the dex data buffer.
 */
package unnamed;

public final class OffsetItem extends BaseInstruction implements OffsetInstruction {
    public OffsetItem(BufferHolder2 dexFile, CodeItem codeItem, int instructionStart) {
        super(dexFile, codeItem, instructionStart);
    }

    @Override
    public final int getRegisterA() {
        return this.dexFile.dataBuffer.readUnsignedByte(this.instructionStart + 1);
    }

    @Override
    public final int getCodeOffset() {
        return this.dexFile.dataBuffer.readUnsignedShort(this.instructionStart + 2);
    }
}
