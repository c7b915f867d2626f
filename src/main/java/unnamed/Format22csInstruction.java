/*
 * Dex instruction in format 22cs that carries two registers and a field offset and is tied to its
 * code item through the superclass. Both registers go through BaseSnapshot.checkRegister before
 * each is stored, and the getters expose the stored values through FieldOffsetInstruction.
 */
package unnamed;

public final class Format22csInstruction extends AbstractDexInstruction implements FieldOffsetInstruction {
    public final int registerA;
    public final int registerB;
    public final int fieldOffset;

    public Format22csInstruction(CodeItem codeItem, int registerA, int registerB, int fieldOffset) {
        super(codeItem);
        BaseSnapshot.checkRegister(registerA);
        this.registerA = registerA;
        BaseSnapshot.checkRegister(registerB);
        this.registerB = registerB;
        // The field offset is stored without any check, unlike the two registers.
        this.fieldOffset = fieldOffset;
    }

    @Override
    public final Format getFormat() {
        return Format.Format22cs;
    }

    @Override
    public final int getRegisterB() {
        return this.registerB;
    }

    @Override
    public final int getRegisterA() {
        return this.registerA;
    }

    @Override
    public final int getFieldOffset() {
        return this.fieldOffset;
    }
}
