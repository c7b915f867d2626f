/*
 * Draws a shape clipped and filled with a bitmap made from half the drawing width and an Effect
 * built from packedSize.
 */
package unnamed;

public final class PackedPaintFunction implements Invokable {
   public final long packedSize;
   public final Supplier2 shape;
   public final boolean clip;

   public PackedPaintFunction(long packedSize, Supplier2 shape, boolean clip) {
      this.packedSize = packedSize;
      this.shape = shape;
      this.clip = clip;
   }

   @Override
   public final Object apply(Object o) {
      DrawContext context = (DrawContext) o;
      // The width is stored in the upper 32 bits of the packed size
      ImageRef bitmap = MiscUtils.getBlurBitmap(context, Float.intBitsToFloat((int) (context.size.packed() >> 32)) / 2.0F);
      Effect effect = new Effect(packedSize, 5);
      return context.drawWith(new ClipShape(shape, clip, bitmap, effect));
   }
}
