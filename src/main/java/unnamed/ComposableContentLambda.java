/*
 * Holds the arguments of one ComposableHelper.render call so the call can be made later with a
 * supplied Composer.
 */
package unnamed;

public final class ComposableContentLambda extends AbstractIntConstant implements Continuation3 {
   public final RecomposeScope scope;
   public final Supplier2 content;
   public final ComposerState state;
   public final ComposableLambdaImpl changed;
   public final int changedFlags;
   public final int defaultFlags;

   public ComposableContentLambda(RecomposeScope scope, Supplier2 content, ComposerState state, ComposableLambdaImpl changed, int changedFlags, int defaultFlags) {
      super(2);
      this.scope = scope;
      this.content = content;
      this.state = state;
      this.changed = changed;
      this.changedFlags = changedFlags;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      // The casts throw ClassCastException if the caller passes a non-Composer or non-Number
      // argument.
      Composer2 composer = (Composer2)composerArg;
      ((Number)changedArg).intValue();
      // Bit 0 is forced on in the stored changed flags before AnalysisUtils.spreadBits transforms
      // them; the default flags are passed through as stored.
      int updatedFlags = AnalysisUtils.spreadBits(this.changedFlags | 1);
      ComposableHelper.render(this.scope, this.content, this.state, this.changed, composer, updatedFlags, this.defaultFlags);
      return UnitValue.INSTANCE;
   }
}
