/*
 * Reads operand fields of an instruction from the holder's buffer: the byte at offset+1 supplies a
 * count and flags, and the unsigned 16-bit value at offset+2 gives the target offset.
 */
package unnamed;

public final class InstructionOperands extends BaseInstruction implements OperandAccess {
    public InstructionOperands(BufferHolder2 holder, CodeItem item, int offset) {
        super(holder, item, offset);
    }

    @Override
    public final int getCount() {
        return AppHelpers.extractHighNibble(holder.buffer.peekRelative(offset + 1));
    }

    @Override
    public final int getFlags() {
        // Keeps the low four bits only, so a byte of 0x35 yields flags 5.
        return holder.buffer.peekRelative(offset + 1) & 0xF;
    }

    @Override
    public final int getTargetOffset() {
        return holder.buffer.readUnsignedShort(offset + 2);
    }
}
