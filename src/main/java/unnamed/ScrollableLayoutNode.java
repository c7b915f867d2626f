/*
 * Layout node that scrolls along the one axis chosen by vertical, sharing its results with a
 * ScrollState. measure lets the child grow along the scroll axis, caps the node's own size by the
 * incoming constraint maxima, and stores the excess as the scroll maximum along with the viewport
 * sizes. Intrinsic queries pass an unbounded extent along the scroll axis. applySemantics exposes
 * the scroll axis range for accessibility.
 */
package unnamed;

public final class ScrollableLayoutNode extends BaseListener implements IntrinsicMeasurable, EventListener {
    public ScrollState state;
    public boolean vertical;

    @Override 
    public final int maxIntrinsicHeight(IntrinsicScope intrinsicScope, Measurable measurable, int i) {
        // For horizontal scrolling, the width passed in is replaced by Integer.MAX_VALUE before
        // the child's height is asked. Vertical scrolling keeps the given width.
        if (!this.vertical) {
            i = Integer.MAX_VALUE;
        }
        return measurable.maxIntrinsicHeight(i);
    }

    @Override 
    public final int minIntrinsicHeight(IntrinsicScope intrinsicScope, Measurable measurable, int i) {
        if (!this.vertical) {
            i = Integer.MAX_VALUE;
        }
        return measurable.minIntrinsicHeight(i);
    }

    @Override 
    public final MeasureResult measure(MeasureScope measureScope, Measurable measurable, long j) {
        int i;
        // The incoming constraints are checked for the chosen orientation before anything is
        // measured.
        Constraints.checkScrollConstraints(j, this.vertical ? Orientation.Vertical : Orientation.Horizontal);
        boolean z = this.vertical;
        int i2 = Integer.MAX_VALUE;
        if (z) {
            i = Integer.MAX_VALUE;
        } else {
            i = Constraints.maxWidth(j);
        }
        if (this.vertical) {
            i2 = Constraints.maxHeight(j);
        }
        final Size placeable = measurable.measure(Constraints.constrain(j, 0, i2, 0, i, 5));
        int coerceAtMost = placeable.width;
        int limit = Constraints.maxHeight(j);
        if (coerceAtMost > limit) {
            coerceAtMost = limit;
        }
        int coerceAtMost2 = placeable.height;
        int limit2 = Constraints.maxWidth(j);
        if (coerceAtMost2 > limit2) {
            coerceAtMost2 = limit2;
        }
        // The scroll maximum is how far the child exceeds the node's own size on the scroll axis.
        // With vertical scrolling, a child height of 500 capped to 300 gives 200.
        int i3 = placeable.height - coerceAtMost2;
        int i4 = placeable.width - coerceAtMost;
        if (!this.vertical) {
            i3 = i4;
        }
        ScrollState scrollState = this.state;
        scrollState.maxValue.setValue(i3);

        // Clamp the offset inside the current snapshot, then restore the previous one
        StateSnapshot current = ComposeHelpers.currentSnapshot();
        ReadObserver readObserver;
        if (current != null) {
            readObserver = current.getReadObserver();
        } else {
            readObserver = null;
        }
        StateSnapshot previous = ComposeHelpers.enterSnapshot(current);
        try {
            if (scrollState.offset.getValue() > i3) {
                scrollState.offset.setValue(i3);
            }
        } finally {
            ComposeHelpers.exitSnapshot(current, previous, readObserver);
        }
        ScrollState scrollState2 = this.state;
        // mainAxisViewport receives the capped size and crossAxisViewport the child's uncapped
        // size, both taken along the scroll axis.
        scrollState2.mainAxisViewport.setValue(this.vertical ? coerceAtMost2 : coerceAtMost);
        ScrollState scrollState3 = this.state;
        scrollState3.crossAxisViewport.setValue(this.vertical ? placeable.height : placeable.width);

        final int i5 = i3;
        // Placement is deferred to a LayoutBlock that holds the scroll maximum, this node and the
        // measured child.
        return measureScope.layout(coerceAtMost, coerceAtMost2, MeasureUtils.EMPTY_ALIGNMENT, new LayoutBlock(i5, 2, this, placeable));
    }

    @Override 
    public final int maxIntrinsicWidth(IntrinsicScope intrinsicScope, Measurable measurable, int i) {
        // Mirrors the height case: for vertical scrolling, the height argument becomes
        // Integer.MAX_VALUE.
        if (this.vertical) {
            i = Integer.MAX_VALUE;
        }
        return measurable.maxIntrinsicWidth(i);
    }

    @Override 
    public final int minIntrinsicWidth(IntrinsicScope intrinsicScope, Measurable measurable, int i) {
        if (this.vertical) {
            i = Integer.MAX_VALUE;
        }
        return measurable.minIntrinsicWidth(i);
    }

    @Override 
    public final void applySemantics(Event semanticsPropertyReceiver) {
        SemanticsProperties.ensureInit(semanticsPropertyReceiver);
        // Two FloatSupplier instances on this node, with selectors 0 and 1, back the range.
        // Vertical decides whether it is set as the vertical or the horizontal scroll property.
        ScrollAxisRange scrollAxisRange = new ScrollAxisRange(new FloatSupplier(this, 0), new FloatSupplier(this, 1));
        if (this.vertical) {
            SemanticsProperties.setVerticalScroll(semanticsPropertyReceiver, scrollAxisRange);
        } else {
            SemanticsProperties.setHorizontalScroll(semanticsPropertyReceiver, scrollAxisRange);
        }
    }
}
