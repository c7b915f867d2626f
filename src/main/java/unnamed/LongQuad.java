/*
 * Immutable value of four longs, with equality and hashing over all four.
 */
package unnamed;

public final class LongQuad {
   public final long first;
   public final long second;
   public final long third;
   public final long fourth;

   public LongQuad(long first, long second, long third, long fourth) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   @Override
   public final boolean equals(Object other) {
      // Compares the fields in order, first to fourth, through LongEquality.equal and returns
      // false at the first mismatch; null and other types are unequal.
      if(this == other) {
         return true;
      } else if(other != null && other instanceof LongQuad) {
         LongQuad quad = (LongQuad)other;
         long otherFirst = quad.first;
         if(!LongEquality.equal(this.first, otherFirst)) {
            return false;
         } else {
            if(!LongEquality.equal(this.second, quad.second)) {
               return false;
            } else if(!LongEquality.equal(this.third, quad.third)) {
               return false;
            } else if(!LongEquality.equal(this.fourth, quad.fourth)) {
               return false;
            } else {
               return true;
            }
         }
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      int stable = LongEquality.stable;
      // Chains first, second and third through HashCombiner.hashLong with 31, then adds the hash
      // of fourth. It uses the same four fields that equals compares, which keeps the two
      // consistent.
      int hash = HashCombiner.hashLong(HashCombiner.hashLong(Long.hashCode(this.first) * 31, 31, this.second), 31, this.third);
      return Long.hashCode(this.fourth) + hash;
   }
}
