/*
 * Static helpers that always throw the named exception with the given message; illegalStateValue
 * declares a Void return so it can sit where a value is expected.
 */
package unnamed;

public abstract class ThrowHelpers {

   public static final void throwIllegalArgument(String message) {
      throw new IllegalArgumentException(message);
   }

   public static final void throwIllegalState(String message) {
      throw new IllegalStateException(message);
   }

   public static final Void illegalStateValue(String message) {
      throw new IllegalStateException(message);
   }

   public static final void throwIndexOutOfBounds(String message) {
      throw new IndexOutOfBoundsException(message);
   }
}
