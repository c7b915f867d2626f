/*
 * Composes one item row from the stored tag, state and content; invoke ignores its changed
 * argument and passes flags from jl0.x0(1) instead.
 */
package unnamed;

public final class TextComposable implements Continuation3 {
   public final String tag;
   public final boolean state;
   public final Invokable content;

   public TextComposable(String tag, boolean state, Invokable content, int mask) {
      this.tag = tag;
      this.state = state;
      this.content = content;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      Composer2 target = (Composer2) composer;
      int flags = jl0.x0(1);
      RouteBuilder.itemRow(this.tag, this.state, this.content, target, flags);
      return UnitValue.INSTANCE;
   }
}
