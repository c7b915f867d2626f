/*
 * List adapter whose items are sortable slots kept in step with the slot list of a sibling node
 * tree. rebuild first filters and sorts the items. It then replaces each slot whose key index
 * differs from its position with a slot built from the node list entry at that position. read
 * sizes the list from the same node list before reading the items.
 */
package unnamed;

public final class DocumentListAdapter extends BaseListAdapter {
    @Override
    public final void rebuild() {
        removeIf(new ItemFilter(8));
        SortEntry listEntryO = Comparators.defaultOrder;
        sortBy(listEntryO);
        ObservableNodeList nodeList = null;
        ObservableNodeTree nodeTree = (ObservableNodeTree) getSibling(ObservableNodeTree.class);
        if (nodeTree != null) {
            nodeList = nodeTree.findChild(ItemKind.SLOT_LIST);
        }
        boolean replaced = false;
        if (nodeList != null) {
            for (int i = 0; i < items.size(); i++) {
                // A slot is stale when its key index differs from its position, for example index
                // 5 sitting at position 2.
                if (((SortableSlot) itemAt(i)).key.index != i) {
                    IndexedNode node = (IndexedNode) (NodeEntry) nodeList.entries().itemAt(i);
                    replaceAt(i, new SortableSlot(node));
                    // Check the same position again after replacing it.
                    i--;
                    replaced = true;
                }
            }
            // When a node list exists, the count comes from it rather than from the items.
            setCount(nodeList.getCount());
        }
        // The second sort runs only when some slot was replaced, since new slots may be out of
        // order.
        if (replaced) {
            sortBy(listEntryO);
        }
    }

    @Override
    public final int computeSize() {
        // Four units per item; for example, 3 items give 12.
        return items.size() * 4;
    }

    @Override
    public final void read(ReadContext readContext) {
        ObservableNodeList nodeList = null;
        ObservableNodeTree nodeTree = (ObservableNodeTree) getSibling(ObservableNodeTree.class);
        if (nodeTree != null) {
            nodeList = nodeTree.findChild(ItemKind.SLOT_LIST);
        }
        // With no sibling tree or no slot list, the count is zero before items are read.
        setCount(nodeList != null ? nodeList.getCount() : 0);
        readItems(readContext);
    }

    public DocumentListAdapter(KeyedStreamSource keySource) {
        super(keySource);
    }
}
