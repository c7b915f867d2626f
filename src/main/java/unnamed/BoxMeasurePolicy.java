/*
 * Measures the children of a box-like layout and sizes the box. With no children the box takes the
 * constraints' minimum size. Otherwise each child is measured against contentConstraints, and the
 * box takes the largest child width and height, never below the minimum. The size and a placement
 * action holding the measured results go to scope.Y, which builds the result. This policy is
 * itself passed to the placement actions, and its two fields define equality and hashing.
 */
package unnamed;

import java.util.List;

public final class BoxMeasurePolicy implements tk3 {
    public final ULongReducer alignment;
    public final boolean propagateMinConstraints;

    public BoxMeasurePolicy(ULongReducer alignment, boolean propagateMinConstraints) {
        this.alignment = alignment;
        this.propagateMinConstraints = propagateMinConstraints;
    }

    @Override
    public final uk3 d(vk3 scope, List measurables, long constraints) {
        if (measurables.isEmpty()) {
            // No children: the box reports the minimum width and height of the constraints, with
            // IndexedAction(22) as the placement step.
            return scope.Y(ConstraintUtils.minWidth(constraints), ConstraintUtils.minHeight(constraints), EmptyMapping.INSTANCE, new IndexedAction(22));
        } else {
            // unless minimum constraints are propagated, bits 2..32 of the constraints are cleared
            long contentConstraints = propagateMinConstraints ? constraints : constraints & ~0x1fffffffcL;
            // With a single child no arrays or holders are built. For example, min width 100 and
            // child width 60 gives width 100, while child width 140 gives 140.
            if (measurables.size() == 1) {
                ok3 measurable = (ok3) measurables.get(0);
                measurable.z();
                f84 placeable = measurable.v(contentConstraints);
                int width = Math.max(ConstraintUtils.minWidth(constraints), placeable.u);
                int height = Math.max(ConstraintUtils.minHeight(constraints), placeable.v);
                return scope.Y(width, height, EmptyMapping.INSTANCE, new SingleChildPlacement(placeable, measurable, scope, width, height, this));
            }

            f84[] placeables = new f84[measurables.size()];
            // The running maxima start at the minimum constraints, so the result is never smaller
            // than them. The IntBox holders themselves are handed on to MultiChildPlacement.
            IntBox maxWidth = new IntBox();
            maxWidth.value = ConstraintUtils.minWidth(constraints);
            IntBox maxHeight = new IntBox();
            maxHeight.value = ConstraintUtils.minHeight(constraints);

            for (int i = 0, measurablesSize = measurables.size(); i < measurablesSize; ++i) {
                ok3 measurable = (ok3) measurables.get(i);
                measurable.z();
                // Every child gets the same contentConstraints. placeables keeps list order, so
                // index i matches measurables.get(i) in the placement step.
                f84 placeable = measurable.v(contentConstraints);
                placeables[i] = placeable;
                maxWidth.value = Math.max(maxWidth.value, placeable.u);
                maxHeight.value = Math.max(maxHeight.value, placeable.v);
            }

            return scope.Y(maxWidth.value, maxHeight.value, EmptyMapping.INSTANCE, new MultiChildPlacement(placeables, measurables, scope, maxWidth, maxHeight, this));
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BoxMeasurePolicy)) return false;
        BoxMeasurePolicy that = (BoxMeasurePolicy) o;
        // Two policies are equal when both alignment and the flag match, and hashCode uses the
        // same two values.
        return alignment.equals(that.alignment) && propagateMinConstraints == that.propagateMinConstraints;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(propagateMinConstraints) + alignment.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "BoxMeasurePolicy(alignment=" + alignment + ", propagateMinConstraints=" + propagateMinConstraints + ")";
    }
}
