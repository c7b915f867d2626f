/*
 * Bundles several small callbacks behind one Invokable: mode chooses the branch that apply runs,
 * and the single long value is its parameter. The drawing modes convert fixed sizes through the
 * DrawScope before drawing. The comparison modes return whether a long exceeds value, and the
 * listener mode runs a handle and passes on its outcome.
 */
package unnamed;

public final class TaskFunction implements Invokable {
   public final int mode;
   public final long value;

   public TaskFunction(long value, int mode) {
      this.mode = mode;
      this.value = value;
   }

   @Override
   public final Object apply(Object arg) {
      switch (this.mode) {
      case 0: {
         BlurContext it = (BlurContext) arg;
         // The radius is half the float stored in the high 32 bits of the packed size, so a high
         // half holding 200.0 gives 100.0.
         float radius = Float.intBitsToFloat((int) (it.scope.getPackedSize() >> 32)) / 2.0F;
         ImageRef image = MiscUtils.getBlurBitmap(it, radius);
         Effect effect = new Effect(this.value, 5);
         return it.draw(new BlurDraw(radius, image, effect));
      }
      case 1: {
         CompletionListener listener = (CompletionListener) arg;
         Invokable handle = listener.handle;
         if (handle != null) {
            Resumable callback = listener.callback;
            // Nothing runs unless both handle and callback are set; any Throwable from the handle
            // is wrapped, so the callback is resumed in either case.
            if (callback != null) {
               Object result;
               try {
                  result = handle.apply(this.value);
               } catch (Throwable e) {
                  result = new ExceptionWrapper(e);
               }
               callback.resume(result);
            }
         }
         return Unit2.INSTANCE;
      }
      case 2: {
         DrawScope scope = (DrawScope) arg;
         float strokeWidth = scope.toPx(0.8F);
         StrokeStyle stroke = new StrokeStyle(strokeWidth, 0.0F, 0, 0, null, 30);
         // Draws a ring 18 units across with a 0.8 stroke, both converted by toPx; mode 3 uses 24
         // and 1 instead.
         float side = scope.toPx(18.0F);
         // width and height packed into one long
         long size = (long) Float.floatToRawIntBits(side) << 32 | Float.floatToRawIntBits(side) & 0xffffffffL;
         DrawScope.drawRing(scope, this.value, size, stroke);
         return Unit2.INSTANCE;
      }
      case 3: {
         DrawScope scope = (DrawScope) arg;
         float strokeWidth = scope.toPx(1.0F);
         StrokeStyle stroke = new StrokeStyle(strokeWidth, 0.0F, 0, 0, null, 30);
         float side = scope.toPx(24.0F);
         long size = (long) Float.floatToRawIntBits(side) << 32 | Float.floatToRawIntBits(side) & 0xffffffffL;
         DrawScope.drawRing(scope, this.value, size, stroke);
         return Unit2.INSTANCE;
      }
      case 4: {
         Event event = (Event) arg;
         Target target = Targets.DEFAULT;
         Anchor anchor = Anchor.Middle;
         ColorMode colorMode = ColorMode.Cursor;
         event.dispatch(target, new ClickConfig(colorMode, this.value, anchor, true));
         return Unit2.INSTANCE;
      }
      case 5: {
         Pair pair = (Pair) arg;
         pair.getClass();
         // Compares the pair's first element, which must be a Number, against value.
         return ((Number) pair.first).longValue() > this.value;
      }
      case 6:
         return ((Long) arg).longValue() > this.value;
      case 7:
         return ((Long) arg).longValue() > this.value;
      default: {
         DrawScope scope = (DrawScope) arg;
         // min is 4 converted units, capped by the float in the low 32 bits of the packed size;
         // offset is 6 units, capped at half the space left. If toPx returns its input and the low
         // half is 14, then min is 4 and centered is (14 - 4) / 2 = 5, so offset drops from 6 to
         // 5.
         float min = Math.min(scope.toPx(4.0F), Float.intBitsToFloat((int) (scope.getPackedSize() & 0xffffffffL)));
         float offset = scope.toPx(6.0F);
         float centered = (Float.intBitsToFloat((int) (scope.getPackedSize() & 0xffffffffL)) - min) / 2.0F;
         if (!(centered > offset)) {
            offset = centered;
         }
         if (scope.getLayoutDirection() == Environment2.Rtl) {
            long center = scope.getCenterPacked();
            DrawManager state = scope.getState();
            long snapshot = state.snapshot();
            state.getCanvas().begin();
            // The finally block restores the saved snapshot, so the mirroring does not carry into
            // later drawing even if draw throws.
            try {
               // mirror horizontally around the center
               ((TaggedWrapper) state.target).translatePoint(-1.0F, 1.0F, center);
               ByteWriter.draw(scope, this.value, min, offset);
            } finally {
               DrawStates.restore(state, snapshot);
            }
         } else {
            ByteWriter.draw(scope, this.value, min, offset);
         }
         return Unit2.INSTANCE;
      }
      }
   }
}
