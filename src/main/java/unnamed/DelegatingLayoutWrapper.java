/*
 * Coordinates a layout node's own measuring, intrinsic sizing, hit testing and drawing by passing
 * the work to the node, its children and its measure policy. The constructor links a new scope
 * node back to this coordinator. It creates a lookahead delegate only when the node has a
 * lookahead owner, and ensureDelegate creates one later on demand. Alignment queries go to that
 * delegate when it exists; otherwise they lay out the children to collect alignment lines.
 * Children are drawn in sorted order and hit-tested in the reverse of that order.
 */
package unnamed;

public final class DelegatingLayoutWrapper extends CoordinatorBase {
    public final TailScopeNode lookaheadScope;
    public LookaheadPart delegate;
    public static final PaintWrapper DEFAULT_PAINT;

    static {
        PaintWrapper paint = PaintFactory.create();
        paint.setColor2(LongEquality.BOUNDS_COLOR);
        paint.setStrokeWidth2(1f);
        paint.setStyle2(1);
        DEFAULT_PAINT = paint;
    }

    public DelegatingLayoutWrapper(ReferenceHolder node) {
        super(node);
        TailScopeNode scopeNode = new TailScopeNode();
        scopeNode.aggregateFlags = 0;
        this.lookaheadScope = scopeNode;
        this.lookaheadScope.coordinator = this;
        this.delegate = node.lookaheadOwner == null ? null : new LookaheadPart(this);
    }

    @Override
    public final void ensureDelegate() {
        if(this.delegate == null) {
            this.delegate = new LookaheadPart(this);
        }
    }

    @Override
    public final LookaheadCapable getDelegate() {
        return this.delegate;
    }

    @Override
    public final BaseListener getLayoutScope() {
        return this.lookaheadScope;
    }

    @Override
    public final int minIntrinsicWidth(int height) {
        // All four intrinsic methods take the same path: the host's policy computes the value from
        // the host node's outer coordinator and its child measurables, with the given height or
        // width passed through.
        Instruction host = this.layoutNode.getIntrinsicsHost();
        IntrinsicsPolicy policy = host.getPolicy();
        ReferenceHolder node = ((ReferenceHolder)host.primary);
        return policy.minIntrinsicWidth((CoordinatorBase)node.nodes.outerCoordinator, node.getChildMeasurables(), height);
    }

    @Override
    public final void hitTestChildren(HitTestKind hitTestResult, long pointerPosition, Path2 hitTestSource, int pointerType, boolean isTouchEvent) {
        ReferenceHolder node = this.layoutNode;
        boolean shouldDescend = false;
        // Children are visited only if the result type allows it and the pointer is either inside
        // the bounds or, for pointer type 1, at a finite distance from the minimum touch target.
        if(hitTestResult.shouldHitTestChildren(node)) {
            if(this.isInBounds(pointerPosition)) {
                shouldDescend = true;
            }
            else if(pointerType == 1 && (Float.floatToRawIntBits(this.touchTargetDistance(pointerPosition, this.minimumTouchTargetSize())) & 0x7FFFFFFF) < 0x7F800000) {
                // A finite distance means the pointer hits the widened touch target.
                isTouchEvent = false;
                shouldDescend = true;
            }
        }

        if(shouldDescend) {
            // The source's depth is saved here and restored after the loop, so child tests cannot
            // leave it changed for the caller.
            int depth = hitTestSource.depth;
            Publisher children = node.getSortedChildren();
            Object[] items = children.items;
            // Walks from the last sorted child to the first, the reverse of drawing order, so the
            // child drawn last is tested first.
            int index = children.size;
            index += -1;
            while(true) {
                if(index < 0) {
                    break;
                }

                ReferenceHolder child = (ReferenceHolder)items[index];
                if(child.isPlaced()) {
                    hitTestResult.childHitTest(child, pointerPosition, hitTestSource, pointerType, isTouchEvent);
                    long distance = hitTestSource.closestDistance();
                    // When the closest recorded hit has negative distance, is in the layer and is
                    // not only in expanded bounds, the loop stops unless interceptChildHitTest
                    // returns true.
                    if(RectFactory.distanceOf(distance) < 0f && RectFactory.isInLayer(distance) && !RectFactory.isInExpandedBounds(distance)) {
                        if(!hitTestResult.interceptChildHitTest(hitTestSource, child)) {
                            break;
                        }
                    }
                }

                --index;
            }

            hitTestSource.depth = depth;
        }
    }

    @Override
    public final int maxIntrinsicWidth(int height) {
        Instruction host = this.layoutNode.getIntrinsicsHost();
        IntrinsicsPolicy policy = host.getPolicy();
        ReferenceHolder node = ((ReferenceHolder)host.primary);
        return policy.maxIntrinsicWidth((CoordinatorBase)node.nodes.outerCoordinator, node.getChildMeasurables(), height);
    }

    @Override
    public final void drawChildren(Canvas2 canvas, Flags flags) {
        ReferenceHolder node = this.layoutNode;
        OwnerHandle owner = OwnerLookup.requireOwner(node);
        Publisher children = node.getSortedChildren();
        Object[] items = children.items;
        int count = children.size;
        int i;
        for(i = 0; i < count; ++i) {
            ReferenceHolder child = (ReferenceHolder)items[i];
            // Unplaced children are skipped here, just as they are in hit testing.
            if(child.isPlaced()) {
                child.draw(canvas, flags);
            }
        }

        if(((HostView)owner).getShowLayoutBounds()) {
            long size = this.measuredSize;
            // The half-pixel inset keeps the 1-pixel stroke inside the measured width and height.
            canvas.drawRect(0.5F, 0.5F, (int)(size >> 32) - 0.5F, (int)(size & 0xFFFFFFFFL) - 0.5F, DelegatingLayoutWrapper.DEFAULT_PAINT);
        }
    }

    @Override
    public final void drawLayer(long position, float alpha, Invokable block) {
        this.placeSelf(position, alpha, block);
        // After a shallow placement the measure pass is not notified that the node was placed.
        if(this.placedShallow) {
            return;
        }

        this.layoutNode.layoutState.measurePass.notifyPlaced();
    }

    @Override
    public final int minIntrinsicHeight(int width) {
        Instruction host = this.layoutNode.getIntrinsicsHost();
        IntrinsicsPolicy policy = host.getPolicy();
        ReferenceHolder node = ((ReferenceHolder)host.primary);
        return policy.minIntrinsicHeight((CoordinatorBase)node.nodes.outerCoordinator, node.getChildMeasurables(), width);
    }

    @Override
    public final int maxIntrinsicHeight(int width) {
        Instruction host = this.layoutNode.getIntrinsicsHost();
        IntrinsicsPolicy policy = host.getPolicy();
        ReferenceHolder node = ((ReferenceHolder)host.primary);
        return policy.maxIntrinsicHeight((CoordinatorBase)node.nodes.outerCoordinator, node.getChildMeasurables(), width);
    }

    @Override
    public final int getAlignmentLineOffset(AlignmentKey line) {
        LookaheadPart currentDelegate = this.delegate;
        if(currentDelegate != null) {
            return currentDelegate.getAlignmentLineOffset(line);
        }

        ReferenceHolder node = this.layoutNode;
        // Without a delegate, the pass records whether alignment was queried while measuring or
        // while placing; a dirty alignment queried while measuring requests both a remeasure and a
        // relayout.
        MeasurePass pass = node.layoutState.measurePass;
        LayoutPhase phase = pass.layoutTracker.phase;
        LayoutPhase measuring = LayoutPhase.Measuring;
        AlignmentState alignment = pass.alignment;
        if(phase == measuring) {
            alignment.queriedWhileMeasuring = true;
            if(alignment.dirty) {
                pass.remeasureRequested = true;
                pass.relayoutRequested = true;
            }
        }
        else {
            alignment.queriedWhilePlacing = true;
        }

        CoordinatorState state = pass.innerState();
        boolean previous = state.forAlignment;
        // forAlignment is set only for the duration of layoutChildren and then restored to its
        // earlier value rather than cleared.
        state.forAlignment = true;
        pass.layoutChildren();
        state.forAlignment = previous;
        Integer offset = (Integer)alignment.lines.get(line);
        if(offset != null) {
            return offset.intValue();
        }

        // A line that the children did not report returns Integer.MIN_VALUE.
        return 0x80000000;
    }

    @Override
    public final Size measure(long constraints) {
        this.setConstraints(constraints);
        ReferenceHolder node = this.layoutNode;
        Publisher children = node.getChildren();
        Object[] items = children.items;
        int count = children.size;
        int i;
        // Every child's usage is reset to NotUsed before the policy measures, so no usage from an
        // earlier pass carries into this one.
        for(i = 0; i < count; ++i) {
            Object child = items[i];
            ((ReferenceHolder)child).layoutState.measurePass.usage = UsageState.NotUsed;
        }

        this.setMeasureResult(node.measurePolicy.measure(this, node.getChildMeasurables(), constraints));
        // The result is stored before onMeasured runs, and this coordinator itself is returned as
        // the measured size.
        this.onMeasured();
        return this;
    }
}
