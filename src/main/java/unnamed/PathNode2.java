/*
 * Node in a tree of path segments. Each node knows its parent, its segment and its children, and
 * renders its full path by extending its parent's text. Children are looked up or added by segment
 * equality, and clearLinks drops the cached node across the whole subtree.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class PathNode2 extends BaseNode {
    public final PathNode2 parent;
    public final PathSegment segment;
    public final ArrayList<PathNode2> children;
    public final ArrayList entries;

    public BaseNode cache;

    public PathNode2(PathNode2 parent, PathSegment segment, boolean enabled, ApkScanner scanner) {
        super(enabled, scanner);
        // The getClass calls throw NullPointerException at once when the segment or the scanner is
        // null.
        segment.getClass();
        scanner.getClass();
        this.parent = parent;
        this.segment = segment;
        this.children = new ArrayList<>();
        this.entries = new ArrayList<>();
    }

    @Override
    public final void invalidate() {
        clearLinks();
    }

    public final PathNode2 getOrCreateChild(PathSegment segment) {
        segment.getClass();
        ArrayList<PathNode2> children = this.children;
        Iterator iterator = children.iterator();
        Object obj = null;
        // Linear search: the first child with an equal segment is returned, so this method adds a
        // given segment at most once.
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (Objects2.areEqual(((PathNode2)next).segment, segment)) {
                obj = next;
                break;
            }
        }
        PathNode2 existing = (PathNode2)obj;
        if (existing == null) {
            // New children inherit this node's enabled flag and scanner.
            PathNode2 child = new PathNode2(this, segment, this.enabled, scanner);
            children.add(child);
            return child;
        }
        return existing;
    }

    public final void clearLinks() {
        this.cache = null;
        Iterator<PathNode2> iterator = this.children.iterator();
        while (iterator.hasNext()) {
            // The recursion reaches every descendant and clears each cache.
            iterator.next().clearLinks();
        }
    }

    @Override
    public final String toString() {
        // Example: a root with a RootSegment prints "/", its child a prints "/a", and a's child b
        // prints "/a/b". A slash is added only when the parent's text doesn't already end with
        // one.
        PathNode2 parentNode = this.parent;
        String str = parentNode != null ? parentNode.toString() : null;
        PathSegment seg = this.segment;
        if (str == null) {
            if (seg instanceof RootSegment) {
                return "/";
            }
            return "/" + seg;
        } else if (seg instanceof RootSegment) {
            if (TextUtil.endsWith(str, '/')) {
                return str;
            }
            return str + "/";
        } else if (TextUtil.endsWith(str, '/')) {
            return str + seg;
        } else {
            return str + "/" + seg;
        }
    }
}
