/*
 * A two-valued motion setting, static with code 2 or animated with code 1. Two instances are equal
 * when both code and flag match, not only when they are the same object.
 */
package unnamed;

public final class TextMotion {
   public static final TextMotion STATIC = new TextMotion(2, false);
   public static final TextMotion ANIMATED = new TextMotion(1, true);
   public final int code;
   public final boolean animated;

   public TextMotion(int code, boolean animated) {
      this.code = code;
      this.animated = animated;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }

      if (!(other instanceof TextMotion)) {
         return false;
      }

      TextMotion motion = (TextMotion) other;
      int code = motion.code;
      if (this.code == code) {
         return this.animated == motion.animated;
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // The hash is 31 times the code plus the boolean's hash, built from the same two fields that
      // equals compares.
      int hash = Integer.hashCode(this.code) * 31;
      return Boolean.hashCode(this.animated) + hash;
   }

   @Override
   public final String toString() {
      // Any pair other than the two constants, such as code 2 with animated true, prints
      // "Invalid".
      if (this.equals(STATIC)) {
         return "TextMotion.Static";
      }

      if (this.equals(ANIMATED)) {
         return "TextMotion.Animated";
      }

      return "Invalid";
   }
}
