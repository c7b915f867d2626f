/*
 * Shared alignment constants and a default easing curve, copied from AlignmentDefaults once when
 * the class is initialized.
 */
package unnamed;

public abstract class PercentConstants {
   public static final LayoutAlignment AlignmentStart;
   public static final LayoutAlignment AlignmentTop;
   public static final LayoutAlignment AlignmentBottom;
   public static final LayoutAlignment AlignmentEnd;
   public static final LayoutAlignment AlignmentCenter;
   public static final LayoutAlignment AlignmentSpaceBetween;
   public static final LayoutAlignment AlignmentSpaceAround;
   public static final LayoutAlignment AlignmentSpaceEvenly;
   public static final EasingCurve defaultCurve;

   static {
      // Each field holds the same reference as its AlignmentDefaults counterpart, so both names
      // refer to the same objects.
      AlignmentStart = AlignmentDefaults.START;
      AlignmentTop = AlignmentDefaults.TOP;
      AlignmentBottom = AlignmentDefaults.BOTTOM;
      AlignmentEnd = AlignmentDefaults.END;
      AlignmentCenter = AlignmentDefaults.CENTER;
      AlignmentSpaceBetween = AlignmentDefaults.SPACE_BETWEEN;
      AlignmentSpaceAround = AlignmentDefaults.SPACE_AROUND;
      AlignmentSpaceEvenly = AlignmentDefaults.SPACE_EVENLY;
      defaultCurve = AlignmentDefaults.CURVE;
      // The check tests the constant 100, which lies inside [0, 100], so initialization logs no
      // warning.
      if(100.0F < 0.0F || 100.0F > 100.0F) {
         Log2.warn("The percent should be in the range of [0, 100]");
      }

   }
}
