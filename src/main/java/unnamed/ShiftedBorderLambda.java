/*
 * Composable content lambda that picks container, content and border colors from BorderColors and
 * draws a BorderedSurface with them. When shiftBorderOnFadeInAndOut is set, each color switches to
 * its focused variant if shiftBorderOnFocus is set and to its shifted variant otherwise; without
 * it the base colors are used and shiftBorderOnFocus is ignored.
 */
package unnamed;

public final class ShiftedBorderLambda implements Continuation3 {
    public final StrokeStyle $color;
    public final Context2 $clip;
    public final float $elevation;
    public final BorderColors $layoutData;
    public final boolean $shiftBorderOnFadeInAndOut;
    public final boolean $shiftBorderOnFocus;
    public final ContentLambda $shape;

    public ShiftedBorderLambda(BorderColors layoutData, boolean shiftBorderOnFadeInAndOut, boolean shiftBorderOnFocus, ContentLambda shape, Context2 clip, float elevation, StrokeStyle color) {
        this.$layoutData = layoutData;
        this.$shiftBorderOnFadeInAndOut = shiftBorderOnFadeInAndOut;
        this.$shiftBorderOnFocus = shiftBorderOnFocus;
        this.$shape = shape;
        this.$clip = clip;
        this.$elevation = elevation;
        this.$color = color;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer2 composer = (Composer2) obj;
        int flags = ((Number) obj2).intValue();
        // The second argument is false when the low two flag bits are exactly 2, e.g. flags 2,
        // which lets shouldRun skip the group.
        if (composer.shouldRun(flags & 1, (flags & 3) != 2)) {
            long containerColor = this.$layoutData.container;
            long contentColor = this.$layoutData.content;
            long borderColor = this.$layoutData.border;
            if (this.$shiftBorderOnFadeInAndOut) {
                containerColor = this.$shiftBorderOnFocus ? this.$layoutData.focusedContainer : this.$layoutData.shiftedContainer;
            }
            if (this.$shiftBorderOnFadeInAndOut) {
                contentColor = this.$shiftBorderOnFocus ? this.$layoutData.focusedContent : this.$layoutData.shiftedContent;
            }
            if (this.$shiftBorderOnFadeInAndOut) {
                borderColor = this.$shiftBorderOnFocus ? this.$layoutData.focusedBorder : this.$layoutData.shiftedBorder;
            }
            BorderedSurface.draw(this.$shape, this.$clip, containerColor, contentColor, borderColor, this.$elevation, this.$color, composer, 0);
        } else {
            composer.skipGroup();
        }
        // Returns the unit value whether or not it drew.
        return UnitValue.INSTANCE;
    }
}
