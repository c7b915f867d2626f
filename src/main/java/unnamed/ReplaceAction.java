/*
 * Two-argument function that passes the composer and the stored forward and reverse flags to
 * ReplaceControls.wrapInVisibility, then returns Unit.
 */
package unnamed;

public final class ReplaceAction implements Function {
    public final boolean forward;
    public final boolean reverse;

    public ReplaceAction(int i, boolean forward, boolean reverse) {
        this.forward = forward;
        this.reverse = reverse;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer2 it = (Composer2) composer;
        int flags = AnalysisUtils.spreadBits(1);
        ReplaceControls.wrapInVisibility(forward, reverse, it, flags);
        return UnitValue.INSTANCE;
    }
}
