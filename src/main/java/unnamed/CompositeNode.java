/*
 * An Emitter2 built from the child array that getChildren returns: size, bytes, writing, visiting
 * and containment each walk the children in array order and skip null entries. A detached node
 * reports size 0, returns null bytes, writes nothing and ignores refresh, while contains and
 * acceptVisitor still walk its children. refresh runs prepare, then refreshes each Refreshable
 * child, then onRefreshed.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public abstract class CompositeNode extends Emitter2 implements Refreshable {

    /**
     * May return null, which every member here treats as having no children.
     */
    public abstract Emitter2[] getChildren();

    public void prepare() {
    }

    public abstract void onRefreshed();

    @Override
    public int size() {
        Emitter2[] children;
        if (isDetached() || (children = getChildren()) == null) {
            return 0;
        }
        int sum = 0;
        for (Emitter2 child : children) {
            if (child != null) {
                sum += child.size();
            }
        }
        return sum;
    }

    @Override
    public byte[] toByteArray() {
        Emitter2[] children;
        if (isDetached() || (children = getChildren()) == null) {
            return null;
        }
        // Stays null when no child is non-null, so an empty composite yields null rather than an
        // empty array.
        byte[] result = null;
        for (Emitter2 child : children) {
            if (child != null) {
                result = concatBytes(result, child.toByteArray());
            }
        }
        return result;
    }

    @Override
    public void contains(ListBuilder builder) {
        // Matching is by identity, and the shared found flag ends this node's walk and its
        // siblings' walks once any node matches.
        if (builder.found) {
            return;
        }
        if ((Emitter2) builder.needle == this) {
            builder.found = true;
            return;
        }
        Emitter2[] children = getChildren();
        if (children != null) {
            for (Emitter2 child : children) {
                if (builder.found) {
                    return;
                }
                if (child != null) {
                    child.contains(builder);
                }
            }
        }
    }

    @Override
    public int writeTo(OutputStream out) throws IOException {
        if (isDetached()) {
            return 0;
        }
        Emitter2[] children = getChildren();
        if (children == null) {
            return 0;
        }
        int total = 0;
        for (Emitter2 child : children) {
            if (child != null) {
                // The total is the sum of what each child's write reports.
                total += child.write(out);
            }
        }
        return total;
    }

    @Override
    public void acceptVisitor(ReadContext visitor) {
        Emitter2[] children = getChildren();
        if (children != null) {
            for (Emitter2 child : children) {
                if (child != null) {
                    child.visit(visitor);
                }
            }
        }
    }

    public void refreshChildren() {
        Emitter2[] children = getChildren();
        if (children != null) {
            for (Emitter2 child : children) {
                // Children that are not Refreshable are skipped.
                if (child instanceof Refreshable) {
                    ((Refreshable) child).refresh();
                }
            }
        }
    }

    @Override
    public final void refresh() {
        if (isDetached()) {
            return;
        }
        prepare();
        refreshChildren();
        onRefreshed();
    }
}
