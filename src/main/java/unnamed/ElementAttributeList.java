/*
 * Presents the attribute nodes of a resource element as a mutable, random-access List of
 * ElementAttribute values. Reads go to the ChildNodeList held as the second part of the owner's
 * ElementBody. Each insert, remove or clear then runs updateIndices, which stores the new count in
 * the element's buffer and in the node list, bumps modCount and renumbers the following nodes.
 * Each node's name id is a fixed base plus its position.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class ElementAttributeList extends AbstractList implements RandomAccess {
    public static final int NO_FLAGS;

    public final ResourceEntry2 owner;

    static {
        NO_FLAGS = 0;
    }

    public ElementAttributeList(ResourceEntry2 entry2) {
        owner = entry2;
    }

    public final ResourceEntry2 getOwner() {
        return owner;
    }

    @Override
    public final void add(int index, Object element) {
        ElementAttribute element3 = (ElementAttribute) element;
        // An index equal to size appends; any index outside 0..size throws.
        if (index < 0 || index > size()) {
            throw new IndexOutOfBoundsException();
        }
        if (element3 != null) {
            ElementNode node = new ElementNode();
            // The new node gets base plus index; updateIndices then renumbers from index, so the
            // nodes shifted right get their new ids.
            node.setNameId(16777217 + index);
            getNodeList().insert(index, node);
            // The attribute writes its value into the node only after the node is in the list.
            element3.populate(node);
            updateIndices(index);
        } else {
            // A null element is reported and nothing is inserted, so the count and modCount stay
            // unchanged.
            ErrorReporter.report("value is null");
        }
    }

    public final ChildNodeList getNodeList() {
        // Assumes owner.body is an ElementBody whose second part is a ChildNodeList; any other
        // shape fails the cast.
        return (ChildNodeList) ((ElementBody) owner.body).second;
    }

    /**
     * Records the new count and bumps modCount so open iterators see the change. Only positions of
     * 0 or more renumber the following nodes.
     */
    public final void updateIndices(int index) {
        CompositeNode2 tagWriter = (ElementBody) owner.body;
        int itemCount = size();
        // The count is written to the element context's buffer before the list's own count is set.
        Emitter2.recordChange(((ElementContext) tagWriter.first).buffer, 12, itemCount);
        ((ChildNodeList) tagWriter.second).setCount(itemCount);

        modCount++;
        if (index < 0) {
            return;
        }
        // Renumber the attributes that follow the changed position
        BaseListAdapter nodeList = getNodeList();
        for (int i = index; i < nodeList.nodes.size(); i++) {
            ((ElementNode) nodeList.getAt(i)).setNameId(16777217 + i);
        }
    }

    @Override
    public final void clear() {
        // Each node is released before the list is emptied; -1 then skips renumbering, since no
        // nodes remain.
        BaseListAdapter nodeList = getNodeList();
        for (ElementNode node : (Iterable<ElementNode>) nodeList.nodes) {
            node.release();
        }
        nodeList.clearNodes();
        updateIndices(-1);
    }

    @Override
    public final Object get(int index) {
        // A missing node gives null; otherwise each call builds a new wrapper around the live
        // node.
        ElementNode node = (ElementNode) getNodeList().getAt(index);
        if (node == null) {
            return null;
        } else {
            return new ElementAttribute(node);
        }
    }

    @Override
    public final Object remove(int index) {
        BaseListAdapter nodeList = getNodeList();
        ElementNode node = (ElementNode) nodeList.getAt(index);
        // Later nodes shift down and are renumbered. The removed node is then read to return an
        // attribute built from its value, not a wrapper of the node.
        nodeList.removeNode(node);
        updateIndices(index);

        ValueType valueType = node.getType();
        if (valueType == ValueType.STRING) {
            return new ElementAttribute(node.getStringValue());
        }
        return new ElementAttribute(valueType, node.getValue());
    }

    @Override
    public final Object set(int index, Object value) {
        ElementAttribute element2 = (ElementAttribute) value;
        ElementNode node2 = (ElementNode) getNodeList().getAt(index);

        // The old value is captured before it is overwritten; it stays null when no node sits at
        // index.
        ElementAttribute element = null;
        if (node2 != null) {
            ValueType valueType = node2.getType();
            element = valueType == ValueType.STRING
                    ? new ElementAttribute(node2.getStringValue())
                    : new ElementAttribute(valueType, node2.getValue());
        }
        // Overwrites the node in place, with no updateIndices call, because size and positions do
        // not change.
        element2.populate(node2);
        return element;
    }

    @Override
    public final int size() {
        // Size is read from the node list on every call, so it always matches the list.
        return getNodeList().nodes.size();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        ResourceEntry2 entry = getOwner();
        // With no owner, both the tag and the name print as null.
        String tagName = entry == null ? null : entry.getTypeName();
        sb.append('<');
        sb.append(tagName);
        sb.append(" name=\"");
        ResourceEntry2 entry2 = getOwner();
        sb.append(entry2 != null ? entry2.getName() : null);
        sb.append("\">");

        // A snapshot via toArray prints each attribute on its own indented line between the
        // opening and closing tags.
        ElementAttribute[] childAttrs = (ElementAttribute[]) this.toArray(new ElementAttribute[0]);
        for (ElementAttribute attr : childAttrs) {
            sb.append("\n    ");
            sb.append(attr);
        }
        sb.append("\n</");
        sb.append(tagName);
        sb.append('>');

        return sb.toString();
    }
}
