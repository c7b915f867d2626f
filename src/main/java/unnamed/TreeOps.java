/*
 * Declares operations over tree nodes, items, terms, slots, links and type specs. They cover
 * structural queries such as parents, children, edges, depth and root, predicates on state, and
 * conversions between terms, slots, wrappers and type specs. A few mutators are included, such as
 * setOwner, clearCache, invalidate and flush. The interface holds no state and no default
 * behaviour, so each result is whatever the implementation returns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public interface TreeOps {
    /**
     * Collections here and in getChildren are raw types, so the compiler does not check their
     * element types.
     */
    Collection getEdges(TreeNode n);

    void setOwner(TreeItem t, TreeNode o);

    boolean isLeaf(TreeNode n);

    Sequence getState(TreeItem t);

    TreeNode getParent(TreeItem t);

    Term normalize(Term n);

    TypeInfo toType(TypeSpec k);

    boolean isEmpty(Term n);

    boolean isValid(Term n);

    boolean isHidden(Term n);

    boolean isPinned(TreeItem t);

    boolean isLocked(TreeItem t);

    Bounds getBounds(TreeItem t);

    Collection getChildren(TreeItem t);

    Term simplify(Term n);

    void clearCache(TreeItem t);

    int getDepth(TreeNode n);

    TreeItem resolve(Term n);

    TypeSpec createKey(KeyInfo k);

    /**
     * join takes a raw ArrayList, so the signature does not fix which elements it expects.
     */
    Term join(ArrayList l);

    boolean canLink(Link l, TreeNode n);

    Slot getSlot(Term n);

    int count(Term n);

    Slot lookup(TypeArgument t);

    TreeItem copyNode(TreeItem t);

    boolean sameAs(TreeItem t, TreeItem t2);

    /**
     * The indexed accessors getLink, getAt, getChild and getSlotAt take an int position, and the
     * interface sets no range for it.
     */
    Link getLink(TreeNode n, int i);

    TreeItem fromConfig(ScopeMarker s);

    boolean isSibling(TreeNode n, TreeNode n2);

    TreeItem fromSpec(ScopeMarker s);

    boolean isConvertible(TypeSpec k);

    boolean isReady(TreeItem t);

    boolean isDirty(Term n);

    boolean isBound(Slot s);

    void invalidate(TreeItem t);

    int sizeOf(Sequence s);

    ScopeMarker getConfig(Term n);

    Wrapper wrap(Slot s);

    TreeNode getNode(Term n);

    void flush(Term n);

    boolean isAttached(TreeNode n);

    Term unwrap(Slot s);

    TreeItem getRoot(TreeItem t);

    boolean isEmptyNode(TreeNode n);

    TreeItem findNode(Term n);

    TypeArgument toSpec(TypeSpec k);

    TypeSpec getKeyType(TreeItem t);

    boolean isOpen(TreeNode n);

    boolean supports(TypeSpec k);

    boolean isMarked(TreeNode n);

    boolean isReachable(TreeNode n);

    boolean isEnabled(TreeItem t);

    Slot getAt(Sequence s, int i);

    boolean isFrozen(TreeItem t);

    boolean isVisible(TreeNode n);

    Slot getChild(TreeItem t, int i);

    Wrapper convert(Link l);

    Slot getSlotAt(Term n, int i);

    TreeItem getOwner(Term n);

    boolean isAbstract(Term n);

    Term toValue(TypeSpec k);

    boolean isStatic(Term n);
}
