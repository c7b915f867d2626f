/*
 * Callback whose invoke does one of several drawing jobs chosen by mode and always returns the
 * unit singleton. Modes 0 and 2 pass the target size, width and height unchanged to
 * DrawingSurface.i. Mode 1 passes offsets that center the size in a width by height area. Any
 * other mode treats target as an image and value as paragraph info. It maps width and height
 * through clampLine to a start and an end, builds that range's selection path, shifts it down by
 * the layout padding and the paragraph top, and appends it to image.a.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public final class SelectionPainter implements Invokable {
   public final int mode;
   public final Object target;
   public final int width;
   public final int height;

   public SelectionPainter(Object target, int width, int height, int mode) {
      this.mode = mode;
      this.target = target;
      this.width = width;
      this.height = height;
   }

   @Override
   public final Object invoke(Object value) {
      int mode = this.mode;
      UnitValue unit = UnitValue.INSTANCE;
      int height = this.height;
      int width = this.width;
      Object target = this.target;
      switch (mode) {
         case 0: {
            Size size = (Size) target;
            DrawingSurface.i((DrawingSurface) value, size, width, height);
            return unit;
         }
         case 1: {
            Size size = (Size) target;
            // For example, width 100 and size.u 40 give V(30.0) as the first offset.
            DrawingSurface.i((DrawingSurface) value, size, MathUtils.V((width - size.u) / 2.0F), MathUtils.V((height - size.v) / 2.0F));
            return unit;
         }
         case 2: {
            Size size = (Size) target;
            DrawingSurface.i((DrawingSurface) value, size, width, height);
            return unit;
         }
         default: {
            Image image = (Image) target;
            ParagraphInfo info = (ParagraphInfo) value;
            SelectionHelper helper = info.paragraph;
            int start = info.clampLine(width);
            int end = info.clampLine(height);
            CharSequence text = (CharSequence) helper.e;
            // start must be at least 0 and no more than end, and end must not exceed the text
            // length; otherwise Preconditions2.a gets a message naming start, end and the length.
            if (start < 0 || start > end || end > text.length()) {
               Preconditions2.a(HashUtil2.q(start, end, "start(", ") or end(", ") is out of range [0..").append(text.length()).append("], or start > end!").toString());
            }

            Path path = new Path();
            TextLayoutWrapper layout = (TextLayoutWrapper) helper.d;
            layout.f.getSelectionPath(start, end, path);
            int topPadding = layout.h;
            // Skips the shift for zero padding or an empty path, where it would change nothing.
            if (topPadding != 0 && !path.isEmpty()) {
               path.offset(0.0F, topPadding);
            }

            float top = info.top;
            // packs the offset (0, top) as two float bit patterns in one long
            long offset = (long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(top) & 0xffffffffL;
            Matrix matrix = new Matrix();
            // Unpacks the halves back into x 0 and y top, so the matrix moves the path down by the
            // paragraph top.
            matrix.setTranslate(Float.intBitsToFloat((int) (offset >> 32)), Float.intBitsToFloat((int) (offset & 0xffffffffL)));
            path.transform(matrix);
            // Added at zero offset because the matrix has already placed the path.
            image.a.addPath(path, Float.intBitsToFloat(0), Float.intBitsToFloat(0));
            return unit;
         }
      }
   }

   /**
    * Fixes mode 1, so invoke takes the centering branch.
    */
   public SelectionPainter(int width, int height, Size size) {
      this.mode = 1;
      this.width = width;
      this.target = size;
      this.height = height;
   }
}
