/*
 * Captures seven values and, when invoked with a composer and a changed argument, forwards them
 * with the composer to ScreenContent.render, returning UnitValue.INSTANCE. The changed flags
 * passed to render are computed by AnalysisUtils.spreadBits from a fixed constant; changedArg is
 * only unboxed, and its value goes unused.
 */
package unnamed;

public final class CoroutineCall extends AbstractIntConstant implements Continuation3 {
   public final Object owner;
   public final ComposerLambda scope;
   public final Invokable context;
   public final SystemControl channel;
   public final String tag;
   public final Invokable dispatcher;
   public final ContentLambda config;

   public CoroutineCall(
      Object owner,
      ComposerLambda scope,
      Invokable context,
      SystemControl systemControl,
      String measureUnit,
      Invokable paginationState,
      ContentLambda activeVulnsCountState,
      int flags) {
      super(2);
      this.owner = owner;
      this.scope = scope;
      this.context = context;
      this.channel = systemControl;
      this.tag = measureUnit;
      this.dispatcher = paginationState;
      this.config = activeVulnsCountState;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      // composerArg must be a Composer2, or the cast throws ClassCastException.
      Composer2 composer = (Composer2)composerArg;
      ((Number)changedArg).intValue();
      int changed = AnalysisUtils.spreadBits(1597441);
      ScreenContent.render(this.owner, this.scope, this.context, this.channel, this.tag, this.dispatcher, this.config, composer, changed);
      return UnitValue.INSTANCE;
   }
}
