/*
 * Implements DrawScope by delegating almost every call to one owned CanvasDrawScope. It adds
 * rectangle drawing that unpacks float pairs itself, and a draw-node mechanism. recordDraw
 * installs a DrawNode, canvas, size, target and layer into the shared draw context, runs the
 * node's draw, and then puts the previous context back. While that draw runs, the node can call
 * drawContent to hand drawing on to the next draw-capable node in the modifier chain, or to the
 * layout coordinator when there is none. Because drawNode is set only inside recordDraw,
 * drawContent works only during that window.
 */
package unnamed;

import java.util.Objects;

public final class DelegatingDrawScope implements DrawScope {
    public final CanvasDrawScope drawScope = new CanvasDrawScope();
    /**
     * The node currently being drawn; it is null outside recordDraw, and drawContent throws if
     * called then.
     */
    public DrawNode drawNode;

    @Override
    public final long getSizeCenter() {
        return this.drawScope.getSizeCenter();
    }

    @Override
    public final Modifiers getDrawContext() {
        return this.drawScope.canvas;
    }

    @Override
    public final float getFontScale() {
        return this.drawScope.getFontScale();
    }

    @Override
    public final void drawCircle(final long brush, final long offsetPx, final long size, final float alpha, final int style) {
        this.drawScope.drawCircle(brush, offsetPx, size, alpha, style);
    }

    @Override
    public final void drawImage(final Image image, final Painter painter, final float alpha, final Paint2 colorFilter, final int blendMode) {
        this.drawScope.drawImage(image, painter, alpha, colorFilter, blendMode);
    }

    // Offsets and sizes pack two floats: x in the high 32 bits, y in the low 32 bits.
    public final void drawRect(final Painter brush, final long topLeft, final long size, final float alpha, final Paint2 style) {
        final CanvasDrawScope scope = this.drawScope;
        final Canvas2 canvas = scope.params.canvas;
        final int leftBits = (int) (topLeft >> 32);
        final float left = Float.intBitsToFloat(leftBits);
        final int topBits = (int) (topLeft & 0xffffffffL);
        final float top = Float.intBitsToFloat(topBits);
        // The right edge is width plus left. For example, topLeft (10, 20) with size (30, 40)
        // gives right 40 and bottom 60.
        final float right = Float.intBitsToFloat((int) (size >> 32)) + Float.intBitsToFloat(leftBits);
        final float bottom = Float.intBitsToFloat((int) (size & 0xffffffffL)) + Float.intBitsToFloat(topBits);
        canvas.drawRect(left, top, right, bottom, scope.configurePaint(brush, style, alpha, null, 3, 1));
    }

    public final void drawRoundRect(final Painter brush, final long topLeft, final long size, final long cornerRadius, final float alpha, final Paint2 style) {
        final CanvasDrawScope scope = this.drawScope;
        final Canvas2 canvas = scope.params.canvas;
        final int leftBits = (int) (topLeft >> 32);
        final float left = Float.intBitsToFloat(leftBits);
        final int topBits = (int) (topLeft & 0xffffffffL);
        final float top = Float.intBitsToFloat(topBits);
        final float right = Float.intBitsToFloat((int) (size >> 32)) + Float.intBitsToFloat(leftBits);
        final float bottom = Float.intBitsToFloat((int) (size & 0xffffffffL)) + Float.intBitsToFloat(topBits);
        // The corner radius is packed the same way, so its two halves supply the x and y radii.
        canvas.drawRoundRect(left, top, right, bottom,
                Float.intBitsToFloat((int) (cornerRadius >> 32)), Float.intBitsToFloat((int) (cornerRadius & 0xffffffffL)),
                scope.configurePaint(brush, style, alpha, null, 3, 1));
    }

    @Override
    public final float toDp(final float px) {
        // Converts by dividing by density; at density 2, 48 px becomes 24 dp.
        return px / this.drawScope.getDensity();
    }

    @Override
    public final float intToDp(final int value) {
        return this.drawScope.intToDp(value);
    }

    @Override
    public final long toDpFromPx(final long px) {
        return this.drawScope.toDpFromPx(px);
    }

    @Override
    public final float toPxFromDp(final float dp) {
        // Multiplies by density, the inverse of toDp; at density 2, 24 dp becomes 48 px.
        return this.drawScope.getDensity() * dp;
    }

    @Override
    public final long toPxFromSp(final long sp) {
        return this.drawScope.toPxFromSp(sp);
    }

    @Override
    public final float spToPx(final long sp) {
        return this.drawScope.spToPx(sp);
    }

    @Override
    public final float spToDp(final long sp) {
        return this.drawScope.spToDp(sp);
    }

    @Override
    public final Environment2 getLayoutDirection() {
        return this.drawScope.params.layoutDirection;
    }

    @Override
    public final long getSize() {
        return this.drawScope.getSize();
    }

    @Override
    public final long toDpSize(final float p0) {
        return this.drawScope.toDpSize(p0);
    }

    public final void drawContent() {
        Modifiers dc = this.drawScope.canvas;
        Canvas2 canvas = dc.getCanvas();
        final DrawNode node = this.drawNode;
        if (node == null) {
            throw JsonResponses.createException("Attempting to drawContent for a `null` node. This usually means that a call to ContentDrawScope#drawContent() has been captured inside a lambda, and is being invoked outside of the draw pass. Capturing the scope this way is unsupported - if you are trying to record drawContent with graphicsLayer.record(), make sure you are using the GraphicsLayer#record function within DrawScope, instead of the member function on GraphicsLayer.");
        }
        final BaseListener drawNode = (BaseListener) node;
        // Walks the child chain of the current node to find the next draw node. Bit 4 of
        // aggregateMask means some node further along has kind bit 4, so the walk is skipped when
        // it is clear. The walk stops at the first node whose kind has bit 2 set (no draw child)
        // or bit 4 set (the draw child).
        final BaseListener childHead = drawNode.layoutNode.child;
        BaseListener drawChild = null;
        if (childHead != null && (childHead.aggregateMask & 4) != 0) {
            for (BaseListener current = childHead; current != null; current = current.child) {
                if ((current.kindMask & 2) != 0) {
                    break;
                }
                if ((current.kindMask & 4) != 0) {
                    drawChild = current;
                    break;
                }
            }
        }
        if (drawChild == null) {
            // With no draw node left in the chain, the coordinator of kind 4 draws instead. If
            // that coordinator's outer coordinator is this node's own layoutNode, the wrapped one
            // is used so the same content is not drawn again.
            LayoutNode coordinator = NodeUtil.getCoordinator(node, 4);
            if (coordinator.getOuterCoordinator() == drawNode.layoutNode) {
                coordinator = coordinator.wrapped;
                Objects.requireNonNull(coordinator);
            }
            coordinator.drawCoordinator(canvas, (Flags) dc.flags);
            return;
        }
        // The queue is created only when some delegating node has two or more draw-capable
        // delegates; its initial array holds 16 slots.
        Publisher queue = null;
        BaseListener current = drawChild;
        while (current != null) {
            if (current instanceof DrawNode) {
                final DrawNode childNode = (DrawNode) current;
                final Flags layer = (Flags) dc.flags;
                final LayoutNode coordinator = NodeUtil.getCoordinator(childNode, 4);
                // The coordinator's size is passed to recordDraw in the form swapFloatHalves
                // produces, which sets the child's draw size.
                final long size = MiscUtils.swapFloatHalves(coordinator.size);
                final LayoutHost host = coordinator.layer;
                host.getClass();
                // Child draw nodes are drawn through the owner's shared scope.
                ((ComposeHostView) OwnerLookup.requireOwner(host)).getSharedDrawScope().recordDraw(canvas, size, coordinator, childNode, layer);
            } else {
                int drawDescendantCount = 0;
                if ((current.kindMask & 4) != 0 && current instanceof ModifierNode) {
                    // A single draw-capable delegate becomes current directly and skips the queue.
                    // Once a second one appears, the first is pushed, current is cleared, and
                    // every later one is pushed too.
                    for (BaseListener child = current.delegate; child != null; child = child.child) {
                        if ((child.kindMask & 4) != 0) {
                            drawDescendantCount++;
                            if (drawDescendantCount == 1) {
                                current = child;
                            } else {
                                if (queue == null) {
                                    queue = new Publisher(new BaseListener[16]);
                                }
                                if (current != null) {
                                    queue.push(current);
                                    current = null;
                                }
                                queue.push(child);
                            }
                        }
                    }
                    // With exactly one delegate, the loop continues on it without popping. With
                    // none, or two or more, the next node comes from the queue, and the loop ends
                    // when popNext yields null.
                    if (drawDescendantCount == 1) {
                        continue;
                    }
                }
            }
            current = NodeUtil.popNext(queue);
        }
    }

    @Override
    public final float getDensity() {
        return this.drawScope.getDensity();
    }

    @Override
    public final void drawImageRect(final ImageRef imageSize, final long srcOffset, final long srcSize, final long dstOffset, final float dstSize, final Effect alpha, final int colorFilter) {
        this.drawScope.drawImageRect(imageSize, srcOffset, srcSize, dstOffset, dstSize, alpha, colorFilter);
    }

    @Override
    public final int toPxInt(final float sp) {
        return this.drawScope.toPxInt(sp);
    }

    @Override
    public final void drawImageAt(final Image image, final long alpha) {
        this.drawScope.drawImageAt(image, alpha);
    }

    @Override
    public final long toPx(final float sp) {
        return this.drawScope.toPx(sp);
    }

    @Override
    public final void drawArcStroke(final long sweepAngle, final long startAngle, final long swipeAngle, final int useCenter) {
        this.drawScope.drawArcStroke(sweepAngle, startAngle, swipeAngle, useCenter);
    }

    @Override
    public final void drawLine(final long color, final float strokeWidth, final long start, final Paint2 end) {
        this.drawScope.drawLine(color, strokeWidth, start, end);
    }

    @Override
    public final void drawRoundRectFill(final long brush, final long offsetPx, final long size, final long radians, final Paint2 style) {
        this.drawScope.drawRoundRectFill(brush, offsetPx, size, radians, style);
    }

    // Draws the node into the given canvas, then restores the previous draw context.
    public final void recordDraw(final Canvas2 canvas, final long size, final LayoutNode coordinator, final DrawNode node, final Flags layer) {
        // Saving the previous node lets a nested recordDraw, started from drawContent, hand the
        // outer node back when it returns.
        final DrawNode previousDrawNode = this.drawNode;
        this.drawNode = node;
        final Environment2 layoutDirection = coordinator.layer.layoutDirection;
        final Modifiers drawContext = this.drawScope.canvas;
        // Every piece of context that is about to be replaced is captured first, so the finally
        // block can put it all back.
        final SharedState params = ((CanvasDrawScope) drawContext.owner).params;
        final Options2 previousBounds = params.bounds;
        final Environment2 previousLayoutDirection = params.layoutDirection;
        final Canvas2 previousCanvas = drawContext.getCanvas();
        final long previousSize = drawContext.getPackedValue();
        final Flags previousGraphicsLayer = (Flags) drawContext.flags;
        drawContext.setTarget(coordinator);
        drawContext.setLayoutDirection(layoutDirection);
        drawContext.setCanvas(canvas);
        drawContext.setPackedValue(size);
        drawContext.flags = layer;
        // The save and restore pair keeps canvas transforms or clips made by node.draw from
        // leaking into the caller's drawing.
        canvas.save();
        try {
            node.draw(this);
        } finally {
            canvas.restore();
            drawContext.setTarget(previousBounds);
            drawContext.setLayoutDirection(previousLayoutDirection);
            drawContext.setCanvas(previousCanvas);
            drawContext.setPackedValue(previousSize);
            drawContext.flags = previousGraphicsLayer;
        }
        this.drawNode = previousDrawNode;
    }
}
