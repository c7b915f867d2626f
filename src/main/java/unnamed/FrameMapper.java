/*
 * Holds the arguments for one RenderHelper.render call and replays them when it is invoked as a
 * two-argument callback whose first argument is a Composer2.
 */
package unnamed;

public final class FrameMapper implements Continuation3 {
    public final qq0 composable;
    public final Context2 context;
    public final long first;
    public final long second;
    public final long third;
    public final float ratio;
    public final FrameOptions options;

    public FrameMapper(qq0 composable, Context2 context, long first, long second, long third, float ratio, FrameOptions options, int extraFlags) {
        this.composable = composable;
        this.context = context;
        this.first = first;
        this.second = second;
        this.third = third;
        this.ratio = ratio;
        this.options = options;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer2 impl = (Composer2) composer;
        ((Integer) changed).intValue();
        // The changed argument must be an Integer, or the cast throws, but its value is dropped.
        // render is always given spreadBits(1).
        int changedValue = AnalysisUtils.spreadBits(1);
        RenderHelper.render(composable, context, first, second, third, ratio, options, impl, changedValue);
        return UnitValue.INSTANCE;
    }
}
