/*
 * Sets DEFAULT_FLAGS to zero and calls Bits.configure once at class load.
 */
package unnamed;

public abstract class FlagDefaults {
   public static final int DEFAULT_FLAGS;

   static {
      DEFAULT_FLAGS = 0;
      Bits.configure(0, 0, 0, 0, 5);
   }
}
