/*
 * Instruction record for the 35c format, with up to five register operands (C through G) and a
 * reference. The constructor validates the count, then validates and stores only the registers
 * that the count covers, and sets the rest to zero.
 */
package unnamed;

public final class Format35cInstruction extends AbstractDexInstruction implements ConnectionScope {
   public final int registerCount;
   public final int registerC;
   public final int registerD;
   public final int registerE;
   public final int registerF;
   public final int registerG;
   /**
    * The reference is stored as given, with no check.
    */
   public final ThrowingAction reference;

   public Format35cInstruction(CodeItem dexFile, int registerCount, int
      registerC, int registerD, int registerE, int registerF, int registerG,
      ThrowingAction reference) {
      super(dexFile);
      BaseSnapshot.validateCount(registerCount);
      // Must be assigned before the register checks, because getRegisterCount below reads this
      // field.
      this.registerCount = registerCount;
      int register;
      // Example: with a count of 2, C and D are validated and kept, while E, F and G become 0
      // whatever was passed, and their arguments are never validated.
      if(getRegisterCount() > 0) {
         register = registerC;
         BaseSnapshot.validateRegister(register);
      } else {
         register = 0;
      }

      this.registerC = register;
      if(getRegisterCount() > 1) {
         register = registerD;
         BaseSnapshot.validateRegister(register);
      } else {
         register = 0;
      }

      this.registerD = register;
      if(getRegisterCount() > 2) {
         register = registerE;
         BaseSnapshot.validateRegister(register);
      } else {
         register = 0;
      }

      this.registerE = register;
      if(getRegisterCount() > 3) {
         register = registerF;
         BaseSnapshot.validateRegister(register);
      } else {
         register = 0;
      }

      this.registerF = register;
      if(getRegisterCount() > 4) {
         register = registerG;
         BaseSnapshot.validateRegister(register);
      } else {
         register = 0;
      }

      this.registerG = register;
      this.reference = reference;
   }

   @Override
   public final Format getFormat() {
      return Format.Format35c;
   }

   @Override
   public final int getRegisterCount() {
      return this.registerCount;
   }

   @Override
   public final int getRegisterC() {
      return this.registerC;
   }

   @Override
   public final ThrowingAction getReference() {
      return this.reference;
   }

   @Override
   public final int getRegisterG() {
      return this.registerG;
   }

   @Override
   public final int getRegisterD() {
      return this.registerD;
   }

   @Override
   public final int getRegisterF() {
      return this.registerF;
   }

   /**
    * The limit comes from the inherited dexFile's registerLimit, not from this instruction's
    * register count.
    */
   @Override
   public final int getMaxRegisters() {
      return this.dexFile.registerLimit;
   }

   @Override
   public final int getRegisterE() {
      return this.registerE;
   }
}
