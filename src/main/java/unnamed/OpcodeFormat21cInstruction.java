/*
 * Instruction of format Format21c holding a size value checked by BaseSnapshot.checkSize and a
 * ThrowingAction reference; getOpcodeId returns that size and getCodeUnits reads codeUnits from
 * the CodeItem.
 */
package unnamed;

public final class OpcodeFormat21cInstruction extends AbstractDexInstruction implements OpcodeProvider {

    public final int size;
    public final ThrowingAction reference;

    public OpcodeFormat21cInstruction(final CodeItem pDexFile, final int pSize, final ThrowingAction pReference) {
        super(pDexFile);
        BaseSnapshot.checkSize(pSize);

        size = pSize;
        reference = pReference;
    }

    @Override
    public final p02 getFormat() {
        // Returns a constant, which fits the base constructor calling getFormat before size and
        // reference are assigned.
        return p02.Format21c;
    }

    @Override
    public final ThrowingAction getReference() {
        return reference;
    }

    @Override
    public final int getOpcodeId() {
        return size;
    }

    @Override
    public final int getCodeUnits() {
        return dexFile.codeUnits;
    }
}
