/*
 * Models a goto instruction whose signed branch offset is encoded by the opcode's size: a byte in
 * the 2-byte form, a short in the 4-byte form, an int otherwise. getTarget adds the offset to the
 * instruction's own address, and writeTo prints the mnemonic followed by a label built from that
 * target. adjustOffset is the retargeting path: when the new distance no longer fits, it switches
 * to a wider goto opcode, rebuilds the code buffer and has the CodeGraph redo layout before the
 * final offset is written.
 */
package unnamed;

import java.io.IOException;

public final class GotoInstruction extends InstructionNode implements OffsetInstruction {
    public Opcode operandType;

    @Override
    public int getKind() {
        return 5;
    }

    public GotoInstruction(Opcode opcode) {
        super(opcode);
    }

    @Override
    public Opcode getOperandType() {
        return this.operandType;
    }

    @Override
    public String getLabel() {
        return MiscUtils2.formatLabel(getTarget(), ":goto_");
    }

    @Override
    public int getWidth() {
        // Size is in bytes and width in 2-byte units, so size 2 gives 1 and size 4 gives 2.
        return this.operandType.size / 2;
    }

    @Override
    public final int getOffset() {
        int i = this.operandType.size;
        if (i == 2) {
            // In the 2-byte form the offset is the byte right after the opcode.
            return this.code.data[1];
        }
        if (i == 4) {
            return readShortOperand();
        }
        return readIntOperand();
    }

    @Override
    public final int getTarget() {
        return getAddress() + getOffset();
    }

    @Override
    public final void adjustOffset(int i) {
        Instruction2 target;
        Opcode opcode;
        int i2;
        int offset = i - getAddress();
        int i3 = this.operandType.size;
        // Only when the offset no longer fits the current operand width
        if (i3 == 2 ? offset != ((byte) offset) : i3 == 4 && offset != ((short) offset)) {
            CodeGraph graph = getCodeGraph();
            if (graph != null) {
                // The target is found before widening because growing this instruction can shift
                // its address.
                target = graph.instructionAt(i);
            } else {
                target = null;
            }
            Opcode opcode2 = this.operandType;
            int i4 = opcode2.size;
            if (i4 == 2 && offset != ((byte) offset)) {
                // Offset 200 fits a short, so GOTO_16 is chosen; 40000 would not fit, so GOTO_32.
                if (offset == ((short) offset)) {
                    opcode = Opcode.GOTO_16;
                } else {
                    opcode = Opcode.GOTO_32;
                }
            } else if (i4 == 4 && offset != ((short) offset)) {
                opcode = Opcode.GOTO_32;
            } else {
                opcode = null;
            }
            if (opcode != null && opcode != opcode2) {
                // The old offset is kept so it can be rewritten in the new encoding.
                int offset2 = getOffset();
                CodeGraph graph2 = getCodeGraph();
                // Layout must be current before the size changes, so it runs once here unless it
                // is already valid, running or pending.
                if (graph2 != null && !graph2.layoutValid && !graph2.layoutInProgress && graph2.pendingLayout == null) {
                    graph2.layoutInProgress = true;
                    graph2.prepareLayout();
                    graph2.applyLayout();
                    graph2.layoutValid = true;
                    graph2.layoutInProgress = false;
                }
                this.operandType = opcode;
                CodeBuffer codeBuffer = this.code;
                // Resizing to zero first drops the old bytes; the opcode value then goes at byte
                // 0.
                codeBuffer.resize(0);
                codeBuffer.resize(opcode.size);
                codeBuffer.putByte(0, opcode.value);
                setOffset(offset2);
                if (graph2 != null) {
                    graph2.refreshLayout();
                }
            }
            if (target != null) {
                // After relayout the distance is recomputed from the target's new address; with no
                // instruction found there, the requested address is used as given.
                i2 = target.getCodeAddress() - getAddress();
            } else {
                i2 = i - getAddress();
            }
            offset = i2;
        }
        setOffset(offset);
    }

    @Override
    public final void setOffset(int i) {
        int i2 = this.operandType.size;
        if (i2 == 2) {
            writeByteOperand(1, i);
        } else if (i2 != 4) {
            writeIntOperand(i);
        } else {
            writeShortOperand(2, i);
        }
    }

    @Override
    public final void writeTo(CodeWriter codeWriter) throws IOException {
        codeWriter.print(this.operandType.mnemonic);
        codeWriter.printChar(' ');
        String label = getLabel();
        codeWriter.write(label, 0, label.length());
    }
}
