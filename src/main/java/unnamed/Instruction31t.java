/*
 * Immutable instruction in format 31t holding a reference, a register and a literal. The
 * constructor validates the reference and the register before storing them.
 */
package unnamed;

public final class Instruction31t implements InstructionInterface, Instruction3 {
   public final CodeItem reference;
   public final int register;
   public final int literal;

   public Instruction31t(CodeItem reference, int register, int literal) {
      BaseSnapshot.checkFormat(reference, this.getFormat());
      this.reference = reference;
      BaseSnapshot.checkRegister(register);
      this.register = register;
      this.literal = literal;
   }

   public final Format getFormat() {
      return Format.Format31t;
   }

   @Override
   public int getCodeUnitSize() {
      // Halving turns the format's size into code units, so a size of 6 gives 3.
      return this.getFormat().size / 2;
   }

   @Override
   public final int getRegister() {
      return this.register;
   }

   @Override
   public final CodeItem getReference() {
      return this.reference;
   }

   @Override
   public final int getLiteral() {
      return this.literal;
   }
}
