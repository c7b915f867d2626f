/*
 * Maps a number through its parent Scale, with mode choosing how. Mode 0 clamps the input to the
 * domain and then applies the linear mapping. Any other mode applies the log mapping first and
 * then clamps the output to the same domain bounds.
 */
package unnamed;

public final class ScaledMapping extends AbstractIntConstant implements Invokable {
   public final int mode;
   public final Scale parent;

   public ScaledMapping(Scale parent, int mode) {
      super(1);
      this.mode = mode;
      this.parent = parent;
   }

   @Override
   public final Object apply(Object value) {
      int mode = this.mode;
      Scale parent = this.parent;
      double number;
      switch (mode) {
      case 0:
         number = ((Number) value).doubleValue();
         return parent.linearMapping.map(UtilsKt.coerceInDouble(number, parent.domainMin, parent.domainMax));
      default:
         number = ((Number) value).doubleValue();
         return UtilsKt.coerceInDouble(parent.logMapping.map(number), parent.domainMin, parent.domainMax);
      }
   }
}
