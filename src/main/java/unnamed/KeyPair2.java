/*
 * Pairs two method references into one key that hashes, compares, sorts and prints by both parts
 * in order. The owner type comes from the first reference only.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;

public final class KeyPair2 implements ItemParent {
   public final MethodRef2 first;
   public final MethodRef2 second;

   @Override
   public final ParameterRef getOwnerType() {
      return this.first.getOwnerType();
   }

   @Override
   public final int hashCode() {
      // The second hash is weighted by 31. Swapping the two references therefore changes the hash,
      // which keeps it consistent with the order-sensitive equals.
      int firstHash = this.first.hashCode();
      int secondHash = this.second.hashCode();
      return secondHash * 31 + firstHash;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = true;
      if (this != other) {
         if (other instanceof KeyPair2) {
            KeyPair2 pair = (KeyPair2)other;
            if (Objects.equals(this.first, pair.first) && Objects.equals(this.second, pair.second)) {
               return result;
            }
         }

         result = false;
      }

      return result;
   }

   @Override
   public final int compareTo(Object other) {
      int result;
      // A null argument sorts after this pair. Otherwise the first references decide the order,
      // and the second references break ties only when the first compare equal.
      if (other == null) {
         result = -1;
      } else {
         KeyPair2 pair = (KeyPair2)other;
         result = CompareUtil.compare(this.first, pair.first);
         if (result == 0) {
            result = CompareUtil.compare(this.second, pair.second);
         }
      }

      return result;
   }

   @Override
   public final void write(CodeWriter writer) throws IOException {
      this.first.write(writer);
      // Emits the same ", " separator that toString places between the two references.
      writer.writeRange(", ", 0, 2);
      this.second.write(writer);
   }

   @Override
   public final String toString() {
      MethodRef2 left = this.first;
      MethodRef2 right = this.second;
      return left + ", " + right;
   }

   public KeyPair2(MethodRef2 first, MethodRef2 second) {
      this.first = first;
      this.second = second;
   }
}
