/*
 * Orders NameHolder values by rank through Comparators.compare and reports no content path.
 */
package unnamed;

public final class ComparableValue extends NameHolder {
   @Override
   public final ContentPath getContentPath() {
      return null;
   }

   @Override
   public final int compareTo(Object other) {
      return compareTo((NameHolder)other);
   }

   @Override
   public final int compareTo(NameHolder other) {
      // A null argument compares as -1, placing this value before null.
      if (other == null) {
         return -1;
      } else {
         return Comparators.compare(this.rank, other.rank);
      }
   }

   public ComparableValue(boolean rank) {
      super(rank);
   }
}
