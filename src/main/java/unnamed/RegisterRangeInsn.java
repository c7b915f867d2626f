package unnamed;

/**
 * Instruction that operates on a range of registers.
 */
public final class RegisterRangeInsn extends AbstractDexInstruction implements Watchable {
    /** Low register of the range. */
    public final int startRegister;

    /** Number of registers in the range. */
    public final int registerCount;

    /**
     * Stored as given, without the checks applied to the register fields.
     */
    public final int targetOffset;

    public RegisterRangeInsn(CodeItem code, int startRegister, int registerCount, int target) {
        super(code);

        // Register and count are checked before they are stored, so a constructed instance only
        // holds values that passed those checks.
        BaseSnapshot.checkRegister(startRegister);
        this.startRegister = startRegister;
        
        BaseSnapshot.checkCount(registerCount);
        this.registerCount = registerCount;

        this.targetOffset = target;
    }

    /** {@inheritDoc} */
    @Override
    public final Format getFormat() {
        return Format.Format3rms;
    }

    /** {@inheritDoc} */
    @Override
    public final int getSize() {
        // The size reported is the number of registers in the range, not a fixed width.
        return this.registerCount;
    }

    /** {@inheritDoc} */
    @Override
    public final int count() {
        return this.startRegister;
    }

    /** {@inheritDoc} */
    @Override
    public final int getTargetOffset() {
        return this.targetOffset;
    }
}
