/*
 * Tree node that owns child emitters and a counter pair. The first counter is set to the child
 * count, and the second supplies the length that getLength returns and that render writes before
 * the children. Rendering writes that length, then layoutChildren reads the first counter and
 * renders that many children through layoutChild, after which finishLayout and finishRender run.
 * assignOffsets walks the children to give each one a running offset. addChildBlock also registers
 * each block with the nearest ObservableNodeList's listeners.
 */
package unnamed;

import java.util.Iterator;

public abstract class ParentNode extends Node implements Flushable, ChildContainer {
    public final Pair4 counterPair;

    @Override 
    public final Emitter2[] getBranches(int id) {
        return this.helper.getBranches(id);
    }

    @Override
    public void addChild(Emitter2 emitter) {
        addChildBlock((BlockItem) emitter);
    }

    @Override 
    public final ValueHolder4 getLength() {
        return getCounter().getSecond();
    }

    /**
     * Brings the first counter in line with the current child count, then finishes layout.
     */
    @Override 
    public final void update() {
        getCounter().getFirst().set(children.size());
        finishLayout();
    }

    @Override 
    public void layoutChildren(ReadContext m) {
        // The count comes from the counter, not from children.size(), so it is whatever value was
        // last stored there. ensureCapacity is called with it before indices 0 to count-1 are
        // fetched.
        int i = this.counterPair.getFirst().get();
        ensureCapacity(i);
        for (int id = 0; id < i; id++) {
            layoutChild(m, getChildAt(id));
        }
        finishLayout();
    }

    @Override 
    public final void flushPending() {
        // Only the first child's type is tested. When it is Flushable, every child is cast to
        // Flushable and flushed in order.
        if (getFirstChild() instanceof Flushable) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                ((Flushable) it.next()).flushPending();
            }
        }
    }

    @Override 
    public final Emitter2 getOrigin() {
        return this.helper.getOrigin();
    }

    @Override 
    public final int getWidth() {
        Emitter2 firstChild = getFirstChild();
        // When the first child is an ArrayCount, the width is the child count times that child's
        // width, so 4 children of width 8 give 32. Otherwise the inherited width is used.
        if (!(firstChild instanceof ArrayCount)) {
            return super.getWidth();
        }
        return children.size() * firstChild.getWidth();
    }

    public Pair4 getCounter() {
        return this.counterPair;
    }

    public void addChildBlock(BlockItem block) {
        super.addChild(block);
        // The block is registered under its key only when an ObservableNodeList ancestor exists
        // and its observers are non-null.
        ObservableNodeList observableList = (ObservableNodeList) findAncestorOfType(ObservableNodeList.class);
        if (observableList != null) {
            Listeners listeners = observableList.observers;
            if (listeners != null) {
                listeners.register(block.getKey(), block);
            }
        }
    }

    public void layoutChild(ReadContext m, Emitter2 emitter) {
        // An offset-aware emitter first takes the context's current offset, then renders into the
        // context.
        if (emitter instanceof OffsetAware) {
            ((OffsetAware) emitter).applyOffset(m.offset);
        }
        emitter.renderInto(m);
    }

    /**
     * Starting at offset i, this places each block and returns the offset just past the last one.
     * It also stores the child count in the first counter. When the first child is not
     * OffsetAware, it returns i unchanged.
     */
    public final int assignOffsets(int i) {
        int size = children.size();
        getCounter().getFirst().set(size);
        if (!(getFirstChild() instanceof OffsetAware)) {
            return i;
        }
        ReferenceBlock previous = null;
        for (int i2 = 0; i2 < size; i2++) {
            BlockItem block = (BlockItem) getChildAt(i2);
            if (block != null) {
                ReferenceBlock target = null;
                // For a ValueHolder2 block, its target's offset is reset to 0. The previous
                // block's target, if any, is placed at the running offset and its width is added
                // before this block is placed.
                if (block instanceof ValueHolder2) {
                    target = ((ValueHolder2) block).getTarget();
                    if (target != null) {
                        target.setOffset(0);
                    }
                    if (previous != null) {
                        previous.setPosition(i);
                        i += previous.getWidth();
                    }
                }
                // Only the last block is updated, and this happens before its offset is applied.
                if (i2 == size - 1) {
                    ((OffsetAware) block).update();
                }
                ((OffsetAware) block).applyOffset(i);
                // With no targets, starting at 10 with widths 4 and 6, the offsets 10 and 14 are
                // applied and 20 is returned.
                i = block.getWidth() + i;
                previous = target;
            } else {
                previous = null;
            }
        }
        return i;
    }

    @Override 
    public final void render(ReadContext m) {
        // Without a counter, or without its second value, no length is written and the children
        // render directly.
        Pair4 counter = getCounter();
        if (counter != null) {
            ValueHolder4 second = counter.getSecond();
            if (second != null) {
                int i = second.get();
                // A length of zero renders only when child 0 is a BranchMarker. A negative length
                // renders nothing. A positive length is written as an int ahead of the children.
                if (i == 0) {
                    if (!(getChildAt(0) instanceof BranchMarker)) {
                        return;
                    }
                } else if (i <= 0) {
                    return;
                }
                m.writeInt(i);
            }
        }
        layoutChildren(m);
        finishRender();
    }

    public ParentNode(Pair4 pair4, KeyedStreamSource h) {
        super(h);
        this.counterPair = pair4;
    }
}
