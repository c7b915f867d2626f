/*
 * Captures the arguments of a ComposableGroup.render call and replays them when invoked with a
 * composer, returning the shared unit value. The constructor's parameter order mirrors the render
 * call, which takes the composer and a constant flag word built from spreadBits(1) after the
 * captured values.
 */
package unnamed;

public final class ComposableLambdaWithName implements Continuation3 {
    public final Invokable backgroundColor;
    public final ComposerLambda density;
    public final boolean enabled;
    public final TextStyle shape;
    public final int index;
    public final ErrorReporter alignment;
    public final Context2 layoutDirection;
    public final FontFamily fontFamily;
    public final int count;
    public final ContentLambda clickListener;
    public final String tag;
    public final boolean visible;
    public final Shape textStyle;
    public final ColorSet elevation;
    public final Invokable modifier;

    public ComposableLambdaWithName(String tag, Invokable modifier, ComposerLambda density, boolean enabled, Context2 layoutDirection, FontFamily fontFamily, TextStyle shape, boolean visible, int count, int index, ErrorReporter alignment, Invokable backgroundColor, Shape textStyle, ColorSet elevation, ContentLambda clickListener, int i) {
        this.tag = tag;
        this.modifier = modifier;
        this.density = density;
        this.enabled = enabled;
        this.layoutDirection = layoutDirection;
        this.fontFamily = fontFamily;
        this.shape = shape;
        this.visible = visible;
        this.count = count;
        this.index = index;
        this.alignment = alignment;
        this.backgroundColor = backgroundColor;
        this.textStyle = textStyle;
        this.elevation = elevation;
        this.clickListener = clickListener;
    }

    @Override // unnamed.Continuation3
    public final Object invoke(Object obj, Object obj2) {
        // A null or non-Integer second argument fails the getClass call; its value is not read
        // otherwise.
        Composer2 composer = (Composer2) obj;
        ((Integer) obj2).getClass();
        ComposableGroup.render(this.tag, this.modifier, this.density, this.enabled, this.layoutDirection, this.fontFamily, this.shape, this.visible, this.count, this.index, this.alignment, this.backgroundColor, this.textStyle, this.elevation, this.clickListener, composer, AnalysisUtils.spreadBits(1));
        return UnitValue.INSTANCE;
    }
}
