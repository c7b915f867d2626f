/*
 * Holds every argument of one Ripples.render call and replays that call when invoked with a
 * composer. The constructor takes the arguments in a different order from the fields and from
 * render, so any change to the signature must keep all three orders matched. Each invocation
 * returns the shared unit value.
 */
package unnamed;

public final class ComposableLambda2 implements Continuation3 {
    public final Invokable content;
    public final ComposerLambda density;
    public final int flags;
    public final ErrorReporter fontFamily;
    public final boolean enabled;
    public final int count;
    public final Alignment alignment;
    public final TextStyle textStyle;
    public final boolean visible;
    public final ContentLambda clickListener;
    public final int mode;
    public final int depth;
    public final FieldValue stateHolder;
    public final Context2 layoutDirection;
    public final Invokable overlay;
    public final Shape shape;
    public final ColorSet colors;

    public ComposableLambda2(FieldValue fieldValue, Invokable invokable2, ComposerLambda composerLambda, Context2 context2, ErrorReporter stringResolver, Invokable invokable3, Shape shape, ColorSet bitSet, boolean z, int i, int i2, Alignment annotationScope, TextStyle dpOffset, boolean z2, ContentLambda contentLambda, int i3, int i4) {
        this.stateHolder = fieldValue;
        this.content = invokable2;
        this.density = composerLambda;
        this.layoutDirection = context2;
        this.fontFamily = stringResolver;
        this.overlay = invokable3;
        this.shape = shape;
        this.colors = bitSet;
        this.enabled = z;
        this.flags = i;
        this.count = i2;
        this.alignment = annotationScope;
        this.textStyle = dpOffset;
        this.visible = z2;
        this.clickListener = contentLambda;
        this.mode = i3;
        this.depth = i4;
    }

    @Override // unnamed.Continuation3
    public final Object invoke(Object obj, Object obj2) {
        // The second argument must be an Integer. The getClass call fails on null or on another
        // type, and the value is not used otherwise.
        Composer2 composer = (Composer2) obj;
        ((Integer) obj2).getClass();
        // The low bit is always set on mode before spreadBits; depth is passed through spreadBits
        // unchanged.
        Ripples.render(this.stateHolder, this.content, this.density, this.layoutDirection, this.fontFamily, this.overlay, this.shape, this.colors, this.enabled, this.flags, this.count, this.alignment, this.textStyle, this.visible, this.clickListener, composer, AnalysisUtils.spreadBits(this.mode | 1), AnalysisUtils.spreadBits(this.depth));
        return UnitValue.INSTANCE;
    }
}
