/*
 * A single shared END token whose count is fixed at nine.
 */
package unnamed;

public final class EndMarker implements Token {
   public static final EndMarker INSTANCE = new EndMarker();

   @Override
   public int count() {
      return 9;
   }

   @Override
   public String toString() {
      return "END";
   }
}
