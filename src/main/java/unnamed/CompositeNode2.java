/*
 * Pairs a key node with a value emitter as one composite node. Its size, its bytes and its stream
 * output are always the key's followed by the value's. The constructor makes itself the parent of
 * both children and gives them indexes 0 and 1. Linking handles the key first, then calls the
 * onChildLinked hook, then links the value, so an override can act on the value between the two
 * steps. visit walks both children depth-first until the builder's target is reached.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public abstract class CompositeNode2 extends Emitter2 implements SourceProvider {
    public final KeyNode first;
    public final Emitter2 second;

    public CompositeNode2(final Emitter2 second, final KeyNode first) {
        super();
        this.first = first;
        this.second = second;
        first.setParent(this);
        first.setIndex(0);
        second.setParent(this);
        second.setIndex(1);
    }

    public abstract boolean matches(final CompositeNode2 p0);

    public abstract Marker createMarker();

    public abstract void setTarget(final Marker p0);

    public abstract void process(final SelectionLayer p0);

    public abstract void replaceWith(final CompositeNode2 p0);

    public abstract void reset();

    @Override
    public final int getSize() {
        final int i = this.first.getSize();
        final int i2 = this.second.getSize();
        return i + i2;
    }

    @Override
    public final byte[] toBytes() {
        // The key's bytes come first, in the same order writeTo uses.
        return concat(this.first.toBytes(), this.second.toBytes());
    }

    @Override
    public final void visit(final ListBuilder sourceListBuilder) {
        // Once an earlier node has hit the target, every later node returns at once.
        if (sourceListBuilder.done) {
            return;
        }
        // Reaching the target stops the walk: done is set, and this node's own children are not
        // visited.
        if ((Emitter2)sourceListBuilder.target == this) {
            sourceListBuilder.done = true;
            return;
        }
        this.first.visit(sourceListBuilder);
        this.second.visit(sourceListBuilder);
    }

    @Override
    public final void link(final ReadContext readContext) {
        final KeyNode first = this.first;
        first.performLink(readContext);
        // The hook runs after the key is linked and before the value is.
        this.onChildLinked(this.second, first);
        this.second.performLink(readContext);
    }

    @Override
    public final int writeTo(final OutputStream outputStream) throws IOException {
        // Returns the combined byte count of both emits.
        return this.first.emit(outputStream) + this.second.emit(outputStream);
    }

    public void onChildLinked(final Emitter2 childNode, final KeyNode parentNode) {
    }

    public final ResourceEntry2 getResourceEntry() {
        // Walks up the parent chain to the nearest ResourceEntry2.
        return (ResourceEntry2)this.getAncestor(ResourceEntry2.class);
    }

    @Override
    public String toString() {
        return this.first + ", value={" + this.second + "}";
    }
}
