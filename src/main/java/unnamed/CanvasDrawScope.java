/*
 * Implements DrawScope by sending each line, shape, path and image draw to params.canvas with a
 * reused Android paint. One fill paint and one stroke paint are created lazily and shared by every
 * call, so a PaintWrapper handed out stays as configured only until the next draw changes it. Each
 * paint setup changes only the properties that differ from the request and leaves matching ones
 * alone. Density, font scale and layout direction come from params, which starts at
 * Ripples.DEFAULT_DENSITY, left-to-right, UnsupportedCanvas.INSTANCE and size 0.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Shader;

public final class CanvasDrawScope implements DrawScope {
   public final DrawParams params;
   public final Modifiers canvas;
   public PaintWrapper fillPaint;
   public PaintWrapper strokePaint;

   public CanvasDrawScope() {
      ColorValue density = Ripples.DEFAULT_DENSITY;
      DrawParams drawParams = new DrawParams();
      drawParams.density = density;
      drawParams.layoutDirection = Environment2.Ltr;
      drawParams.canvas = UnsupportedCanvas.INSTANCE;
      drawParams.size = 0L;
      params = drawParams;
      canvas = new Modifiers(this);
   }

   /**
    * Picks the fill or stroke paint through getStylePaint, then sets a solid color, removes any
    * shader and color filter, applies the blend mode and turns bitmap filtering on; the returned
    * wrapper is the shared one, not a new paint.
    */
   public static PaintWrapper configureFillPaint(CanvasDrawScope scope, long color, Paint2 style, int blendMode) {
      PaintWrapper wrapper = scope.getStylePaint(style);
      Paint paint = (Paint) wrapper.paint;
      // The Android int color is converted to the long form before comparing, so an equal color
      // causes no setter call.
      if (!LongEquality.equal(ColorConverter.toColorLong(paint.getColor()), color)) {
         wrapper.setColor2(color);
      }
      if ((Shader) wrapper.shader != null) {
         wrapper.setShader2(null);
      }
      if (!Objects2.equal((Effect) wrapper.colorFilter, null)) {
         wrapper.setColorFilter2(null);
      }
      if (wrapper.blendMode != blendMode) {
         wrapper.setBlendMode(blendMode);
      }
      if (paint.isFilterBitmap()) {
         return wrapper;
      }
      wrapper.setFilterBitmap2(1);
      return wrapper;
   }

   @Override
   public final void drawLine(long color, long start, long end, float strokeWidth, int cap) {
      Canvas2 drawCanvas = params.canvas;
      PaintWrapper stroke = this.strokePaint;
      // Created the same way as in getStylePaint, so lines and stroked shapes share one paint
      // object.
      if (stroke == null) {
         stroke = Paints.newPaint();
         stroke.setStyle2(1);
         this.strokePaint = stroke;
      }
      Paint paint = (Paint) stroke.paint;
      if (!LongEquality.equal(ColorConverter.toColorLong(paint.getColor()), color)) {
         stroke.setColor2(color);
      }
      if ((Shader) stroke.shader != null) {
         stroke.setShader2(null);
      }
      if (!Objects2.equal((Effect) stroke.colorFilter, null)) {
         stroke.setColorFilter2(null);
      }
      if (stroke.blendMode != 3) {
         stroke.setBlendMode(3);
      }
      if (paint.getStrokeWidth() != strokeWidth) {
         stroke.setStrokeWidth2(strokeWidth);
      }
      if (paint.getStrokeMiter() != 4.0F) {
         paint.setStrokeMiter(4.0F);
      }
      if (stroke.getStrokeCap2() != cap) {
         stroke.setStrokeCap2(cap);
      }
      if (stroke.getStrokeJoin2() != 0) {
         stroke.setStrokeJoin2(0);
      }
      if (!Objects2.equal((PathEffect) stroke.pathEffect, null)) {
         stroke.setPathEffect2(null);
      }
      if (!paint.isFilterBitmap()) {
         stroke.setFilterBitmap2(1);
      }
      drawCanvas.drawLine(start, end, stroke);
   }

   @Override
   public final void drawCircle(long color, float radius, long center, Paint2 style) {
      params.canvas.drawCircle(radius, center, configureFillPaint(this, color, style, 3));
   }

   @Override
   public final float getFontScale() {
      return params.density.getFontScale();
   }

   @Override
   public final void drawRoundRect(long color, long topLeft, long size, long cornerRadius, Paint2 style) {
      Canvas2 drawCanvas = params.canvas;
      // Offsets and sizes pack x/width in the upper and y/height in the lower 32 bits
      int leftBits = (int) (topLeft >> 32);
      // Example: topLeft (10, 20) with size (30, 40) gives left 10, top 20, right 40, bottom 60.
      float left = Float.intBitsToFloat(leftBits);
      int topBits = (int) (topLeft & 0xffffffffL);
      float top = Float.intBitsToFloat(topBits);
      float right = Float.intBitsToFloat((int) (size >> 32)) + Float.intBitsToFloat(leftBits);
      float bottom = Float.intBitsToFloat((int) (size & 0xffffffffL)) + Float.intBitsToFloat(topBits);
      // The corner radius packs the x radius in the upper and the y radius in the lower 32 bits.
      drawCanvas.drawRoundRect(left, top, right, bottom,
            Float.intBitsToFloat((int) (cornerRadius >> 32)), Float.intBitsToFloat((int) (cornerRadius & 0xffffffffL)),
            configureFillPaint(this, color, style, 3));
   }

   @Override
   public final float getDensity() {
      return params.density.getDensity();
   }

   /**
    * With a brush, the brush itself applies alpha and the current size to the paint; without one,
    * the shader is cleared, the color is set to LongEquality.UNSET and alpha is applied here.
    * Color filter, blend mode and filtering are then synced in both cases.
    */
   public final PaintWrapper createPaint(Painter brush, Paint2 style, float alpha, Effect colorFilter, int blendMode, int filterQuality) {
      PaintWrapper wrapper = getStylePaint(style);
      Paint paint = (Paint) wrapper.paint;
      if (brush != null) {
         brush.applyTo(alpha, getSize(), wrapper);
      } else {
         if ((Shader) wrapper.shader != null) {
            wrapper.setShader2(null);
         }
         long current = ColorConverter.toColorLong(paint.getColor());
         long target = LongEquality.UNSET;
         if (!LongEquality.equal(current, target)) {
            wrapper.setColor2(target);
         }
         // Paint alpha is an int from 0 to 255, so an alpha of 0.5 compares against 128 / 255 =
         // 0.50196 and still triggers setAlpha2.
         if (paint.getAlpha() / 255.0F != alpha) {
            wrapper.setAlpha2(alpha);
         }
      }
      if (!Objects2.equal((Effect) wrapper.colorFilter, colorFilter)) {
         wrapper.setColorFilter2(colorFilter);
      }
      if (wrapper.blendMode != blendMode) {
         wrapper.setBlendMode(blendMode);
      }
      // isFilterBitmap maps to 0 or 1, so any filterQuality other than those two always reaches
      // setFilterBitmap2.
      if ((paint.isFilterBitmap() ? 1 : 0) == filterQuality) {
         return wrapper;
      }
      wrapper.setFilterBitmap2(filterQuality);
      return wrapper;
   }

   @Override
   public final Modifiers getCanvas() {
      return this.canvas;
   }

   public final void drawPath(ImageRef path, Effect colorFilter) {
      // Paths draw with fill style, full alpha, blend mode 3 and filter quality 1.
      params.canvas.drawPath(path, createPaint(null, Fill.DEFAULT, 1.0F, colorFilter, 3, 1));
   }

   /**
    * Fill.DEFAULT selects the fill paint; a StrokeStyle selects the stroke paint and copies its
    * width, cap, miter, join and path effect onto it; any other style calls
    * ThrowHelper.noWhenBranchMatched and returns null if that call returns.
    */
   public final PaintWrapper getStylePaint(Paint2 style) {
      if (Objects2.equal(style, Fill.DEFAULT)) {
         PaintWrapper fill = this.fillPaint;
         if (fill == null) {
            fill = Paints.newPaint();
            fill.setStyle2(0);
            this.fillPaint = fill;
         }
         return fill;
      }
      if (style instanceof StrokeStyle) {
         PaintWrapper stroke = this.strokePaint;
         if (stroke == null) {
            stroke = Paints.newPaint();
            stroke.setStyle2(1);
            this.strokePaint = stroke;
         }
         Paint paint = (Paint) stroke.paint;
         float strokeWidth = paint.getStrokeWidth();
         StrokeStyle strokeStyle = (StrokeStyle) style;
         PathEffect pathEffect = strokeStyle.pathEffect;
         float width = strokeStyle.width;
         if (strokeWidth != width) {
            stroke.setStrokeWidth2(width);
         }
         int currentCap = stroke.getStrokeCap2();
         int cap = strokeStyle.cap;
         if (currentCap != cap) {
            stroke.setStrokeCap2(cap);
         }
         float strokeMiter = paint.getStrokeMiter();
         float miter = strokeStyle.miter;
         if (strokeMiter != miter) {
            paint.setStrokeMiter(miter);
         }
         int currentJoin = stroke.getStrokeJoin2();
         int join = strokeStyle.join;
         if (currentJoin != join) {
            stroke.setStrokeJoin2(join);
         }
         if (!Objects2.equal((PathEffect) stroke.pathEffect, pathEffect)) {
            stroke.setPathEffect2(pathEffect);
         }
         return stroke;
      }
      ThrowHelper.noWhenBranchMatched();
      return null;
   }

   @Override
   public final void drawRect(long color, long topLeft, long size, int blendMode) {
      Canvas2 drawCanvas = params.canvas;
      int leftBits = (int) (topLeft >> 32);
      float left = Float.intBitsToFloat(leftBits);
      int topBits = (int) (topLeft & 0xffffffffL);
      float top = Float.intBitsToFloat(topBits);
      float right = Float.intBitsToFloat((int) (size >> 32)) + Float.intBitsToFloat(leftBits);
      float bottom = Float.intBitsToFloat((int) (size & 0xffffffffL)) + Float.intBitsToFloat(topBits);
      drawCanvas.drawRect(left, top, right, bottom, configureFillPaint(this, color, Fill.DEFAULT, blendMode));
   }

   @Override
   public final Environment2 getLayoutDirection() {
      return params.layoutDirection;
   }

   @Override
   public final void drawImage(Image image, Painter brush, float alpha, Paint2 style, int blendMode) {
      // Images draw with no color filter and filter quality 1.
      params.canvas.drawImage(image, createPaint(brush, style, alpha, null, blendMode, 1));
   }

   @Override
   public final void drawOutline(ImageRef image, long srcOffset, long srcSize, long dstSize, float alpha, Effect colorFilter, int filterQuality) {
      params.canvas.drawOutline(image, srcOffset, srcSize, dstSize, createPaint(null, Fill.DEFAULT, alpha, colorFilter, 3, filterQuality));
   }

   @Override
   public final void drawImageOffset(Image image, long color) {
      // The long argument is the paint color, not a position.
      params.canvas.drawImage(image, configureFillPaint(this, color, Fill.DEFAULT, 3));
   }
}
