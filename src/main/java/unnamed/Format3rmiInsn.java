/*
 * Immutable instruction of format 3rmi holding two registers and an int literal. The constructor
 * passes register A and register B through BaseSnapshot checks before storing each one, and the
 * getters return the stored values.
 */
package unnamed;

public final class Format3rmiInsn extends AbstractDexInstruction implements FormatInsn {
    public final int regA;
    public final int regB;
    public final int literal;

    public Format3rmiInsn(CodeItem codeItem, int regA, int regB, int literal) {
        super(codeItem);
        BaseSnapshot.checkRegisterA(regA);
        this.regA = regA;
        BaseSnapshot.checkRegisterB(regB);
        this.regB = regB;
        this.literal = literal;
    }

    @Override
    public final Format getFormat() {
        return Format.Format3rmi;
    }

    @Override
    public final int getRegB() {
        return this.regB;
    }

    @Override
    public final int getLiteral() {
        return this.literal;
    }

    @Override
    public final int getRegA() {
        return this.regA;
    }
}
