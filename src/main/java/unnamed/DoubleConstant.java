/*
 * Wraps a double as a constant with type tag 17, ordered first by tag and then numerically.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;

public class DoubleConstant implements ResultMarker, ConstantValue {
   public final double value;

   public DoubleConstant(double value) {
      this.value = value;
   }

   @Override
   public final int getTypeTag() {
      return 17;
   }

   /**
    * Constants of another tag sort by tag alone; a matching tag is taken to mean the other value
    * is a DoubleConstant.
    */
   @Override
   public final int compareTo(Object o) {
      ConstantValue other = (ConstantValue) o;
      int compare = Integer.compare(17, other.getTypeTag());
      if (compare != 0) {
         return compare;
      }
      double otherValue = ((DoubleConstant) other).value;
      return Double.compare(this.value, otherValue);
   }

   @Override
   public final boolean equals(Object o) {
      // Compares raw bits, so 0.0 and -0.0 are unequal, just as Double.compare orders -0.0 before
      // 0.0.
      return o instanceof DoubleConstant && Double.doubleToRawLongBits(value) == Double.doubleToRawLongBits(((DoubleConstant) o).value);
   }

   @Override
   public final int hashCode() {
      long bits = Double.doubleToRawLongBits(value);
      return (int) (bits ^ bits >>> 32);
   }

   @Override
   public final String toString() {
      // Renders through TextFormatter; an IOException is logged and yields null instead of text.
      StringWriter writer = new StringWriter();
      try {
         new TextFormatter(writer).write(this);
      } catch (IOException e) {
         Logger.error("Unexpected IOException");
         return null;
      }
      return writer.toString();
   }
}
