/*
 * Two-argument callback that renders the stored scope, state and context through one of two
 * renderers chosen by index.
 */
package unnamed;

public final class ScopedInvoker implements Continuation3 {
    public final int index;
    public final LocaleStrings scope;
    public final Context4 state;
    public final Supplier2 context;

    public ScopedInvoker(LocaleStrings scope, Context4 state, Supplier2 context, int flags, int index) {
        super();
        this.index = index;
        this.scope = scope;
        this.state = state;
        this.context = context;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Composer2 composer = ((Composer2)arg1);
        ((Integer)arg2).intValue();
        // The same changed-flags value, computed from a fixed constant, goes to whichever renderer
        // is chosen.
        int changed = AnalysisUtils.spreadBits(449);
        UnitValue unit = UnitValue.INSTANCE;
        // Index 0 selects Comparators.render and any other index falls through to
        // Renderers.render; both cases return the unit value.
        switch(this.index) {
            case 0: {
                Comparators.render(this.scope, this.state, this.context, composer, changed);
                return unit;
            }
            default: {
                Renderers.render(this.scope, this.state, this.context, composer, changed);
                return unit;
            }
        }
    }
}
