/*
 * Immutable value wrapping one long: get returns it boxed, and equality and hash follow the
 * number, so instances holding the same long are interchangeable as keys.
 */
package unnamed;

public final class LongValue2 extends ValueBase {
   public final long value;

   public LongValue2(long value) {
      this.value = value;
   }

   @Override
   public final java.lang.Object get() {
      return this.value;
   }

   public final boolean equals(java.lang.Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LongValue2)) {
         return false;
      } else {
         LongValue2 that = (LongValue2)other;
         return this.value == that.value;
      }
   }

   public final int hashCode() {
      return Long.hashCode(this.value);
   }
}
