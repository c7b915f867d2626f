/*
 * Immutable instruction holding a register count, up to five nibble-checked registers D to H, and
 * an index; it always reports Format35ms. The constructor validates the count, then checks only
 * the registers the count covers and stores 0 in the rest. Getters past the count therefore return
 * 0 whatever was passed.
 */
package unnamed;

public final class RegisterFormat35c extends AbstractDexInstruction implements SizedInstruction {
    public final int registerCount;
    public final int registerD;
    public final int registerE;
    public final int registerF;
    public final int registerG;
    public final int registerH;
    public final int index;

    public RegisterFormat35c(
            CodeItem codeItem,
            int registerCount,
            int registerD,
            int registerE,
            int registerF,
            int registerG,
            int registerH,
            int index) {
        super(codeItem);

        // The count is validated before any register, so the comparisons below run against a
        // checked count.
        NoExceptionParcel.checkRegisterCount(registerCount);

        this.registerCount = registerCount;

        // registers beyond the count are validated only when used, otherwise zeroed
        if (registerCount > 0) {
            NoExceptionParcel.checkNibble(registerD);
        } else {
            registerD = 0;
        }

        this.registerD = registerD;

        if (registerCount > 1) {
            NoExceptionParcel.checkNibble(registerE);
        } else {
            registerE = 0;
        }

        this.registerE = registerE;

        // Example: registerCount 2 checks D and E, and stores F, G and H as 0.
        if (registerCount > 2) {
            NoExceptionParcel.checkNibble(registerF);
        } else {
            registerF = 0;
        }

        this.registerF = registerF;

        if (registerCount > 3) {
            NoExceptionParcel.checkNibble(registerG);
        } else {
            registerG = 0;
        }

        this.registerG = registerG;

        if (registerCount > 4) {
            NoExceptionParcel.checkNibble(registerH);
        } else {
            registerH = 0;
        }

        this.registerH = registerH;
        // The index is stored without any check.
        this.index = index;
    }

    @Override
    public final Format getFormat() {
        // Every instance reports Format35ms, whatever its register count.
        return Format.Format35ms;
    }

    @Override
    public final int getRegisterCount() {
        return this.registerCount;
    }

    @Override
    public final int getRegisterD() {
        return this.registerD;
    }

    @Override
    public final int getRegisterE() {
        return this.registerE;
    }

    @Override
    public final int getRegisterF() {
        return this.registerF;
    }

    @Override
    public final int getRegisterG() {
        return this.registerG;
    }

    @Override
    public final int getRegisterH() {
        return this.registerH;
    }

    @Override
    public final int getIndex() {
        return this.index;
    }
}
