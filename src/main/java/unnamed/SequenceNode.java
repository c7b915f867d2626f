/*
 * Ordered container of child nodes that keeps the parent link of block-state children set to
 * itself when they are added or swapped in. accept visits the children in list order, and toString
 * renders an R followed by the child count and the joined children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SequenceNode extends BlockBase {
    public final ArrayList children;

    /**
     * Initial capacity is one, so the list grows only as children are added.
     */
    public SequenceNode(BlockState blockState) {
        super(blockState);
        this.children = new ArrayList(1);
    }

    /**
     * Only BlockState children get their parent set; other ChildNode types are stored without one.
     */
    public final void addChild(ChildNode childNode) {
        if (childNode instanceof BlockState) {
            ((BlockBase) (BlockState) childNode).parent = this;
        }
        this.children.add(childNode);
    }

    @Override
    public final List getChildren() {
        // The live list is returned, so adding through it bypasses the parent assignment.
        return this.children;
    }

    @Override
    public final void accept(NodeVisitor nodeVisitor, IndentingWriter indentingWriter) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            nodeVisitor.visit(indentingWriter, (ChildNode) it.next());
        }
    }

    @Override
    public final boolean replaceChild(ChildNode childNode, ChildNode childNode2) {
        ArrayList arrayList = this.children;
        // indexOf uses equals and finds only the first occurrence, so only that position is
        // replaced.
        int indexOf = arrayList.indexOf(childNode);
        if (indexOf == -1) {
            return false;
        }
        arrayList.set(indexOf, childNode2);
        if (childNode2 instanceof BlockState) {
            ((BlockBase) (BlockState) childNode2).parent = this;
        }
        return true;
    }

    @Override
    public final String describeChildren() {
        StringBuilder sb = new StringBuilder();
        ArrayList children = this.children;
        int size = children.size();
        sb.append('(');
        sb.append(size);
        // An empty node renders as R(0); two children render as R(2:…|…), each part produced by
        // KindFunction(4).
        if (size > 0) {
            sb.append(':');
            Joiner.joinTo$default(sb, children, "|", new KindFunction(4));
        }
        sb.append(')');
        return sb.toString();
    }

    @Override
    public final String toString() {
        return "R" + describeChildren();
    }
}
