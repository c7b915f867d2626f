/*
 * Measures by first copying layout direction, density and font scale from the scope into the
 * owner's MeasureState, then invoking the measurer with the constraints. The measurer is called
 * either on owner.target or on the state. Its result is wrapped together with the owner, the index
 * the measurer left behind, and a path flag.
 */
package unnamed;

import java.util.List;

public final class MeasureAdapter extends LayoutAdapter {
    public final MeasureOwner owner;
    public final Continuation3 measurer;

    public MeasureAdapter(MeasureOwner owner, Continuation3 measurer, String name) {
        super(name);
        this.owner = owner;
        this.measurer = measurer;
    }

    @Override
    public final uk3 measure(vk3 measureScope, List measurables, long constraints) {
        MeasureOwner owner = this.owner;
        MeasureState state = owner.state;
        state.layoutDirection = measureScope.getLayoutDirection();
        state.density = measureScope.b();
        state.fontScale = measureScope.S();
        boolean lookingAhead = measureScope.U();
        Continuation3 measurer = this.measurer;
        // The target path runs only outside lookahead and only when config.owner is set; otherwise
        // the state path runs, resetting currentIndex instead of secondaryIndex and tagging the
        // wrapper with 1 rather than 0.
        if (!lookingAhead && owner.config.owner != null) {
            // Reset before the call, so the index read back afterwards reflects only changes made
            // during this measure.
            owner.secondaryIndex = 0;
            uk3 result = (uk3) measurer.invoke(owner.target, new ConstraintsHolder(constraints));
            int index = owner.secondaryIndex;
            return new MeasureResultWrapper(result, owner, index, result, 0);
        } else {
            owner.currentIndex = 0;
            uk3 result = (uk3) measurer.invoke(state, new ConstraintsHolder(constraints));
            int index = owner.currentIndex;
            return new MeasureResultWrapper(result, owner, index, result, 1);
        }
    }
}
