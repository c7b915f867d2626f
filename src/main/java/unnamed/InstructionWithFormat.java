package unnamed;

public final class InstructionWithFormat extends BaseInstruction implements FormatProvider {
    /**
     * Adds no behaviour; format and offset go straight to BaseInstruction.
     */
    public InstructionWithFormat(BufferHolder2 holder, CodeItem format, int offset) {
        super(holder, format, offset);
    }
}
