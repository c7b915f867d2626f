/*
 * One key-to-label entry of a switch payload. value holds the key, and target holds an offset
 * relative to the payload's base together with the resolved instruction. Addresses are absolute
 * (base plus offset), and setRelativeOffset converts back to a relative offset. The target
 * instruction is looked up from the code graph at that address on first use and registered through
 * addReference. Changing the key marks the owning context dirty. writeTo writes the label and the
 * key literal; writeRef writes the "key -> label" line.
 */
package unnamed;

import java.io.IOException;

public final class SparseSwitchLabel implements LabelRef {
    public final InstructionContext context;
    public final ValueHolder4 value;
    public final LabelState target;

    public SparseSwitchLabel(InstructionContext instructionContext, ValueHolder4 valueHolder4, LabelState labelState) {
        this.context = instructionContext;
        this.value = valueHolder4;
        this.target = labelState;
    }

    @Override // unnamed.LabelRef
    public final void setRelativeOffset(int i) {
        // Stores the distance from the payload base so that getAddress gives back i: with base 40
        // and i 52 the stored offset is 12.
        this.target.setOffset(i - this.context.getBaseOffset());
    }

    @Override // unnamed.LabelRef
    public final void setTarget(Instruction2 instruction2) {
        LabelState labelState = this.target;
        // Does nothing when the target is unchanged, so addReference is not called twice for the
        // same instruction; a null target clears it without registering anything.
        if (instruction2 != labelState.target) {
            labelState.target = instruction2;
            if (instruction2 != null) {
                instruction2.addReference(this);
            }
        }
    }

    @Override // unnamed.LabelRef
    public final int getFormatSize() {
        return 5;
    }

    @Override // unnamed.LabelRef
    public final String getLabel() {
        // The label text comes from the absolute address, so it changes when either the base
        // offset or the stored offset changes.
        return FormatUtil.labelFor(getAddress(), ":sswitch_");
    }

    @Override // unnamed.LabelRef
    public final BaseSwitchPayload getFormat() {
        return this.context;
    }

    @Override // unnamed.LabelRef
    public final void writeTo(CodeWriter codeWriter) throws IOException {
        String label = getLabel();
        codeWriter.writeText(label, 0, label.length());
        codeWriter.writeLine(FormatUtil.literalOf(this.value.get()));
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SparseSwitchLabel.class != obj.getClass()) {
            return false;
        }
        SparseSwitchLabel sparseSwitchLabel = (SparseSwitchLabel) obj;
        // Equality uses the identity of the value holder and of the context; the target offset and
        // instruction are ignored, and hashCode uses the same two fields.
        return this.value == sparseSwitchLabel.value && this.context == sparseSwitchLabel.context;
    }

    @Override // unnamed.LabelRef
    public final int get() {
        return this.value.get();
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return ToolkitUtils.hash(this.context, this.value);
    }

    @Override // unnamed.LabelRef
    public final void writeRef(CodeWriter codeWriter) throws IOException {
        codeWriter.indent(1);
        codeWriter.writeInt(this.value.get());
        codeWriter.writeText(" -> ", 0, 4);
        String label = getLabel();
        codeWriter.writeText(label, 0, label.length());
    }

    @Override // unnamed.LabelRef
    public final Instruction2 resolveTarget() {
        LabelState labelState = this.target;
        Instruction2 instruction2 = labelState.target;
        if (instruction2 == null) {
            // On first use, resolves the instruction at the absolute address and stores it in
            // target; without a code graph the target stays null and null is returned.
            CodeGraph graph = getFormat().getCodeGraph();
            setTarget(graph != null ? graph.instructionAt(getAddress()) : null);
            return labelState.target;
        }
        return instruction2;
    }

    @Override // unnamed.LabelRef
    public final void setValue(int i) {
        ValueHolder4 valueHolder4 = this.value;
        // Only a real change sets context.dirty, so writing the same key leaves the context
        // untouched.
        if (i != valueHolder4.get()) {
            valueHolder4.set(i);
            this.context.dirty = true;
        }
    }

    @Override // unnamed.LabelRef
    public final int getAddress() {
        return this.context.getBaseOffset() + this.target.offset;
    }

    @Override // java.lang.Object
    public final String toString() {
        return FormatUtil.toHex(this.value.get(), 8) + " -> " + this.target.offset;
    }
}
