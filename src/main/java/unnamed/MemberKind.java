/*
 * Enum of four member kinds, each carrying the fixed integer code 0 to 3 that getCode returns.
 */
package unnamed;

public enum MemberKind implements FlagEnumEntry {
   DECLARATION(0),
   FAKE_OVERRIDE(1),
   DELEGATION(2),
   SYNTHESIZED(3);

   public final int code;

   MemberKind(int code) {
      this.code = code;
   }

   @Override
   public final int getCode() {
      return this.code;
   }
}
