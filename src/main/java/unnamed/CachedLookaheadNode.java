/*
 * Measures the wrapped child and reports its size packed as width in the high 32 bits and height
 * in the low 32. During lookahead the child's own size is used. Otherwise the chosen size is
 * stored in cachedOffset, and it comes from an animated value when a lookaheadProvider is set.
 */
package unnamed;

public final class CachedLookaheadNode extends ModifierNodeBase {
    public LookaheadProvider lookaheadProvider;
    public ValueState transformState;
    public LookaheadResolver lookaheadResolver;
    public long cachedOffset;

    @Override
    public final void resetCachedOffset() {
        this.cachedOffset = -9223372034707292160L;
    }

    @Override
    public final MeasureOutcome measure(MeasuringScope scope, MeasurableItem measurable, long constraints) {
        long size;
        Size placeable = measurable.measure(constraints);
        // Sizes are packed as width << 32 | height.
        if(scope.isLookingAhead()) {
            // Lookahead passes report the child's size unchanged and leave cachedOffset untouched.
            size = (placeable.height & 0xFFFFFFFFL) | (((long)placeable.width)) << 32;
        }
        else if(this.lookaheadProvider == null) {
            size = (placeable.height & 0xFFFFFFFFL) | (((long)placeable.width)) << 32;
            this.cachedOffset = size;
        }
        else {
            long target = placeable.height & 0xFFFFFFFFL | (((long)placeable.width)) << 32;
            // Both lambdas carry the child's packed size; the size reported and cached below is
            // the animated value's packed size, not target itself.
            AnimatedValue animated = this.lookaheadProvider.animate(new TargetSizeLambda(this, target, 0), new TargetSizeLambda(this, target, 1));
            this.lookaheadResolver.getClass();
            size = ((PopupSize)animated.getValue()).packed;
            this.cachedOffset = ((PopupSize)animated.getValue()).packed;
        }

        // For example, width 100 and height 40 pack to (100 << 32) | 40 and unpack back to 100 and
        // 40; masking the height while packing keeps its sign bits out of the width half.
        int width = ((int)(size >> 32));
        int height = ((int)(size & 0xFFFFFFFFL));
        PlaceLambda placement = new PlaceLambda(this, placeable, size);
        return scope.layout(width, height, EmptyLineMap.INSTANCE, placement);
    }
}
