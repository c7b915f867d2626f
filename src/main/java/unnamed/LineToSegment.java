/*
 * Value object for a line-to path segment at point (x, y), with value-based equals, hashCode and
 * toString.
 */
package unnamed;

public final class LineToSegment extends AbstractTaskBase {
   public final float x;
   public final float y;

   public LineToSegment(float x, float y) {
      super(3);
      this.x = x;
      this.y = y;
   }

   @Override
   public final String toString() {
      StringBuilder builder = (new StringBuilder("LineTo(x=")).append(this.x).append(", y=").append
         (this.y).append(')');
      return builder.toString();
   }

   @Override
   public final int hashCode() {
      // Example: x=1, y=2 gives Float.hashCode(1f)*31 + Float.hashCode(2f), so equal coordinates
      // always produce equal hashes.
      int result = Float.hashCode(this.x) * 31;
      return Float.hashCode(this.y) + result;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof LineToSegment)) {
         return false;
      } else {
         LineToSegment segment = (LineToSegment)other;
         // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which matches
         // Float.hashCode so that equal segments hash alike.
         if(!(Float.compare(this.x, segment.x) == 0)) {
            return false;
         } else if(!(Float.compare(this.y, segment.y) == 0)) {
            return false;
         } else {
            return true;
         }
      }
   }
}
