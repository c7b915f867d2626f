/*
 * Shows another table's contents through wrapper nodes owned by this view, while data, stats,
 * parent and root lookups go straight to the delegate. Two lazily built caches are kept: one
 * wrapped view of the delegate's wrapper node, and a list of wrapped children. load, invalidate
 * and setParent clear both caches, so the next getWrapper or getChildren call builds fresh
 * wrappers.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Iterator;

public final class DelegatingView extends ExceptionTable {

    public final ExceptionTable delegate;
    /**
     * Wrapped children from the last rebuild; null before the first getChildren call or after any
     * cache reset.
     */
    public NodeArrayList cache;
    /**
     * The delegate wrapper seen on the previous getWrapper call, compared by reference to notice a
     * replacement.
     */
    public NullableDataNode lastSource;
    public WrappedDataNode cachedView;

    public DelegatingView(ExceptionTable attr) {
        this.delegate = attr;
    }

    @Override
    public void flush() {
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public byte[] toByteArray() {
        return null;
    }

    @Override
    public void load(ReadContext context) {
        cache = null;
        cachedView = null;
    }

    @Override
    public int writeTo(OutputStream out) {
        return 0;
    }

    @Override
    public void detach() {
    }

    @Override
    public void invalidate() {
        cache = null;
        cachedView = null;
    }

    @Override
    public NullableDataNode getWrapper() {
        NullableDataNode wrapper = delegate.getWrapper();
        // a new wrapper from the delegate invalidates the cached view
        if (wrapper != lastSource) {
            lastSource = wrapper;
            cachedView = null;
        }
        // With no delegate wrapper the cached view is dropped as well, so a later wrapper always
        // gets a freshly built view.
        if (wrapper == null) {
            cachedView = null;
            return null;
        }
        WrappedDataNode view = cachedView;
        if (view == null) {
            view = new WrappedDataNode(wrapper);
            view.setOffset(wrapper.offset);
            view.setOwner(this);
            cachedView = view;
        }
        return view;
    }

    @Override
    public NodeCollection getData() {
        NodeCollection orig = delegate.getData();
        return orig;
    }

    @Override
    public Iterator getChildren() {
        NodeArrayList cached = cache;
        NodeCollection orig = delegate.getData();
        // rebuild the wrapped children when the delegate's size changed
        if (cached == null || cached.count != orig.size()) {
            cached = new NodeArrayList(0);
            cache = cached;
            Iterator children = ((Iterable) orig.items).iterator();
            while (children.hasNext()) {
                ChildNode child = (ChildNode) children.next();
                ChildNodeView wrapper = new ChildNodeView(child);
                // Each child wrapper copies the child's offset and takes this view as owner, as
                // the single wrapper view does.
                wrapper.setOffset(child.offset);
                wrapper.setOwner(this);
                cached.add(wrapper);
            }
        }

        // A rebuild happens only when the cache is missing or its count differs, e.g. 3 cached
        // against 4 delegate items; with equal counts the existing wrappers are returned.
        return cached.iterator();
    }

    @Override
    public NodeStats getStats() {
        return delegate.getStats();
    }

    @Override
    public ExceptionTable getParent() {
        return delegate.getParent();
    }

    @Override
    public void setParent(ExceptionTable par) {
        cache = null;
        cachedView = null;
    }

    @Override
    public ExceptionTable getRoot() {
        return delegate.getRoot();
    }
}
