/*
 * Captures every argument of one content call so it can be replayed later: invoke casts its first
 * argument to Composer2, derives an updated flag word, and forwards all the stored values to
 * content.apply.
 */
package unnamed;

public final class ContentInvoker implements SuspendFunction {

    public final ScopeTypes content;
    public final boolean enabled;
    public final ModifierChain modifier;
    public final ComposerLambda scope;
    public final TextStyle style;
    public final FontFamily fontFamily;
    public final float width;
    public final float height;
    public final int flags;
    public final int changed;

    public ContentInvoker(ScopeTypes content, boolean enabled, ModifierChain modifier, ComposerLambda scope, TextStyle style, FontFamily fontFamily, float width, float height, int flags, int changed) {
        this.content = content;
        this.enabled = enabled;
        this.modifier = modifier;
        this.scope = scope;
        this.style = style;
        this.fontFamily = fontFamily;
        this.width = width;
        this.height = height;
        this.flags = flags;
        this.changed = changed;
    }

    /**
     * The second argument is ignored, and Unit2.INSTANCE is returned once content.apply has
     * completed.
     */
    @Override
    public final Object invoke(Object composer, Object changedValue) {
        Composer2 composer2 = (Composer2) composer;
        // The lowest bit is forced on before AnalysisUtils.spreadBits runs, so the flag word
        // passed on differs from the stored one, while the stored changed value goes through
        // untouched.
        int updatedFlags = AnalysisUtils.spreadBits(this.flags | 1);
        this.content.apply(this.enabled, this.modifier, this.scope, this.style, this.fontFamily, this.width, this.height, composer2, updatedFlags, this.changed);
        return Unit2.INSTANCE;
    }
}
