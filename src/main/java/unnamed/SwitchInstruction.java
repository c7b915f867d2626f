/*
 * Switch-family instruction whose operand layout depends on kind. Kind 0 keeps its register in
 * byte 1 and a 16-bit size at byte offset 2, and reports an opcode size of 1. Other kinds place
 * register index at byte index + 1, leave size handling to the superclass, and report an opcode
 * size of 3. Kind 1 writes no operands. getMaxRegister returns 255 for every kind.
 */
package unnamed;

import java.io.IOException;

public class SwitchInstruction extends BaseInstruction2 implements IndexedStore {
    public final int kind;

    public SwitchInstruction(int kind, Opcode opcode) {
        // assigned before the super call so that overridden methods see it during construction
        this.kind = kind;
        super(0, opcode);
    }

    private final void writeTo(CodeWriter writer) {
    }

    private final void setRegister(int register) {
    }

    private final void setWidth(int width) {
    }

    @Override
    public final void validateIndex(int index) {
        int currentKind = this.kind;
    }

    @Override
    public final int getElementOffset(int index) {
        // Kind 0 ignores index and always reads byte 1; for another kind, index 1 reads byte 2.
        switch (this.kind) {
            case 0:
                return this.codeBlock.getByteUnsigned(1);
            default:
                return this.codeBlock.getByteUnsigned(index + 1);
        }
    }

    @Override
    public void writeOperands(CodeWriter writer) throws IOException {
        switch (this.kind) {
            case 1:
                break;
            default:
                super.writeOperands(writer);
                break;
        }
    }

    @Override
    public final void setRegisterPair(int index, int value) {
        // Uses the same byte positions as getElementOffset, so a value written here reads back
        // from there.
        switch (this.kind) {
            case 0:
                setByte(1, value);
                return;
            default:
                setByte(index + 1, value);
                return;
        }
    }

    @Override
    public int getSizeUnits() {
        switch (this.kind) {
            case 0:
                return this.codeBlock.getShortUnsigned(2);
            default:
                return super.getSizeUnits();
        }
    }

    @Override
    public void setSize(int size) {
        switch (this.kind) {
            case 0:
                setShort(2, size);
                return;
            default:
                super.setSize(size);
                return;
        }
    }

    @Override
    public final int getOpcodeSize() {
        switch (this.kind) {
            case 0:
                return 1;
            default:
                return 3;
        }
    }

    @Override
    public final int getMaxRegister(int registers) {
        switch (this.kind) {
            case 0:
                return 255;
            default:
                return 255;
        }
    }
}
