/*
 * Layout modifier that answers intrinsic-size queries by running its own measure method. Each
 * default wraps the measurable in an IntrinsicAdapter marked Min or Max and Width or Height. It
 * then builds constraints from the given size, calls measure with a density delegate that carries
 * the scope's layout direction, and reads back the outcome's height or width.
 */
package unnamed;

public interface MeasureModifier extends ModifierElement {

    default int maxIntrinsicHeight(IntrinsicScope scope, IntrinsicSource measurable, int i) {
        // The size argument i goes into the second slot of makeConstraints for height queries, but
        // into the fourth for the width queries below.
        return measure(new DensityDelegate(scope, scope.getLayoutDirection()), new IntrinsicAdapter(measurable, MinMax.Max, Dimension.Height, 2), Bits.makeConstraints(0, i, 0, 0, 13)).getHeight();
    }

    default int minIntrinsicHeight(IntrinsicScope scope, IntrinsicSource measurable, int i) {
        return measure(new DensityDelegate(scope, scope.getLayoutDirection()), new IntrinsicAdapter(measurable, MinMax.Min, Dimension.Height, 2), Bits.makeConstraints(0, i, 0, 0, 13)).getHeight();
    }

    default int maxIntrinsicWidth(IntrinsicScope scope, IntrinsicSource measurable, int i) {
        return measure(new DensityDelegate(scope, scope.getLayoutDirection()), new IntrinsicAdapter(measurable, MinMax.Max, Dimension.Width, 2), Bits.makeConstraints(0, 0, 0, i, 7)).getWidth();
    }

    default int minIntrinsicWidth(IntrinsicScope scope, IntrinsicSource measurable, int i) {
        return measure(new DensityDelegate(scope, scope.getLayoutDirection()), new IntrinsicAdapter(measurable, MinMax.Min, Dimension.Width, 2), Bits.makeConstraints(0, 0, 0, i, 7)).getWidth();
    }

    MeasureOutcome measure(MeasureScopeBase scope, IntrinsicSource measurable, long constraints);
}
