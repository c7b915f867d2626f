/*
 * Keeps an ordered tree of node lists: a fixed head, a group of leading nodes, a group of trailing
 * nodes and a fixed tail, held in four slots and indexed by kind in nodesByKey. Data flows from
 * rootSlot into the head, whose HeadModel produces rows that feed the tail, whose RowTable tracks
 * per-kind row entries. Nodes for other kinds are created on demand from those entries, or while
 * painting from a read context. Flushing prepares and updates nodes in fixed kind orders, then
 * applies pending changes.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;

public final class NodeTree extends SlotContainer implements ItemComparator, TreeMember, Iterable, IndexedSource, Flushable {
    public final Slot rootSlot;
    public final ObservableNodeList headNode;
    public final BaseListAdapter startGroup;
    public final BaseListAdapter endGroup;
    public final ObservableNodeList tailNode;
    public final HashMap nodesByKey;
    public final HeadModel sink;
    public final RowTable manager;
    /**
     * True only while paint is rebuilding nodes from a read context.
     */
    public boolean updating;

    public NodeTree() {
        super(4);
        this.rootSlot = new Slot(0);
        this.startGroup = new BaseListAdapter(null);
        this.endGroup = new BaseListAdapter(null);
        // The head reads from rootSlot and the tail reads from the head model's rows, chaining the
        // two fixed nodes.
        CombinedSource headSource = new CombinedSource(7, new Slot(0), new SourceBinding(this.rootSlot, 0));
        BuiltinKind headKind = ItemKind.HEAD;
        FixedNodeList head = new FixedNodeList(headSource, headKind);
        HeadModel headModel = new HeadModel(this.rootSlot);
        head.sinks().add(headModel);
        this.headNode = head;
        RowSource rows = headModel.rows;
        CombinedSource tailSource = new CombinedSource(7, new Slot(0), new SourceBinding(rows, 0));
        BuiltinKind tailKind = ItemKind.TAIL;
        FixedNodeList tail = new FixedNodeList(tailSource, tailKind);
        RowTable rowTable = new RowTable(rows);
        tail.sinks().add(rowTable);
        this.tailNode = tail;
        this.nodesByKey = new HashMap();
        this.setSlot(0, this.headNode);
        this.setSlot(1, this.startGroup);
        this.setSlot(2, this.endGroup);
        this.setSlot(3, this.tailNode);
        this.sink = headModel;
        this.manager = rowTable;
        // Registering head and tail by kind lets findChild and addNode treat them like created
        // nodes.
        this.nodesByKey.put(headKind, this.headNode);
        this.nodesByKey.put(tailKind, this.tailNode);
    }

    @Override
    public final ReadableSlot getRootSlot() {
        return this.rootSlot;
    }

    @Override
    public final void flushPending() {
        // Each child is flushed in FLUSH_ORDER before all children are updated and their pending
        // changes applied.
        ItemKind[] kinds = (ItemKind[])ItemKind.FLUSH_ORDER.clone();
        int position = 0;
        while(position < kinds.length) {
            ObservableNodeList child = this.findChild(kinds[position]);
            if(child != null) {
                child.flushPending();
            }

            ++position;
        }

        this.updateAll();
        this.updateChildren();
    }

    @Override
    public final NodeTree self() {
        return this;
    }

    @Override
    public final ObservableNodeList addNode(ItemKind kind) {
        ObservableNodeList existing = this.findChild(kind);
        if(existing != null) {
            return existing;
        }

        // The head and tail kinds are fixed and never created on demand
        if(kind == ItemKind.TAIL || kind == ItemKind.HEAD) {
            return null;
        }

        // The row entry is created first so the node comes from it; leading nodes join the start
        // group and all others the end group.
        RowEntry entry = this.manager.addByKind(kind);
        ObservableNodeList node = entry.createNode();
        if(node instanceof LeadingNodeList) {
            this.startGroup.add(((LeadingNodeList)node));
        }
        else {
            this.endGroup.add(((TrailingNodeList)node));
        }

        this.nodesByKey.put(node.kind, node);
        // Both groups and the manager's entries are re-sorted by SORT_ORDER so positions stay
        // consistent after each insertion, then the entry is attached to the head model.
        ItemKind[] order = (ItemKind[])ItemKind.SORT_ORDER.clone();
        this.startGroup.sort(new KindOrderComparator(order, new NodeKeys(18)));
        this.endGroup.sort(new KindOrderComparator(order, new NodeKeys(19)));
        this.manager.root.sort(new KindOrderComparator(order, new EntryKeys(19)));
        entry.attach(this.sink);
        return node;
    }

    @Override
    public final void paint(ReadContext context) {
        this.updating = true;
        // Head and tail are read before the other nodes, which are then built from row entries
        // sorted by LOAD_ORDER.
        this.findChild(ItemKind.HEAD).read(context);
        this.findChild(ItemKind.TAIL).read(context);
        ItemList rows = this.manager.root.items;
        RowEntry[] entries = (RowEntry[])rows.toArray(new RowEntry[rows.size()]);
        Ripples.sort(entries, new KindOrderComparator(((ItemKind[])ItemKind.LOAD_ORDER.clone()), new EntryKeys(19)));
        int count = entries.length;
        int position;
        for(position = 0; position < count; ++position) {
            RowEntry entry = entries[position];
            if(entry != null) {
                ItemKind kind = entry.getKind();
                // Kinds already registered are skipped, so each kind gets at most one node.
                if(!this.nodesByKey.containsKey(kind)) {
                    ObservableNodeList node = entry.createNode();
                    if(node != null) {
                        if(node instanceof LeadingNodeList) {
                            this.startGroup.add(((LeadingNodeList)node));
                        }
                        else {
                            this.endGroup.add(((TrailingNodeList)node));
                        }

                        this.nodesByKey.put(node.kind, node);
                        node.read(context);
                    }
                }
            }
        }

        // After reading, both groups are compacted and re-sorted before columns are synced with
        // the head model.
        this.startGroup.compact();
        this.endGroup.compact();
        this.startGroup.sort(new NodeComparators(22));
        this.endGroup.sort(new NodeComparators(22));
        this.manager.syncColumns(this.sink);
        this.updating = false;
    }

    @Override
    public final int getCount() {
        // The two extra positions are the head and tail; example: 2 leading and 3 trailing nodes
        // give 7.
        return this.startGroup.items.size() + this.endGroup.items.size() + 2;
    }

    @Override
    public final Iterator iterator() {
        return IndexedIterators.of(this);
    }

    public final int updateChildren() {
        // Pending changes are applied child by child in UPDATE_ORDER; a child is refreshed only if
        // it applied any, and the tree again only if the total is nonzero.
        this.refresh();
        int total = 0;
        ItemKind[] kinds = (ItemKind[])ItemKind.UPDATE_ORDER.clone();
        int position;
        for(position = 0; position < kinds.length; ++position) {
            ObservableNodeList child = this.findChild(kinds[position]);
            if(child != null) {
                int applied = child.pendingChanges().apply();
                total += applied;
                if(applied != 0) {
                    child.refresh();
                }
            }
        }

        if(total != 0) {
            this.refresh();
        }

        return total;
    }

    public final ConcatIterator childIterator() {
        return new ConcatIterator(this.startGroup.items.iterator(), this.endGroup.items.iterator());
    }

    @Override
    public final ObservableNodeList findChild(ItemKind kind) {
        return (ObservableNodeList)this.nodesByKey.get(kind);
    }

    /**
     * Inverse of get: a group node counts only if its group holds it at its own index, otherwise
     * -1 is returned.
     */
    public final int indexOfChild(ObservableNodeList node) {
        if(node == this.headNode) {
            return 0;
        }

        if(node == this.tailNode) {
            return this.getCount() - 1;
        }

        if(node == this.startGroup.itemAt(node.index)) {
            return node.index + 1;
        }

        // Example: with 2 leading nodes, a trailing node at index 1 maps to 2 + 1 + 1 = 4.
        return node == this.endGroup.itemAt(node.index) ? this.startGroup.items.size() + 1 + node.index : -1;
    }

    @Override
    public final void refreshLayout() {
        this.manager.refresh();
    }

    public final int updateAll() {
        // Only grouped children are prepared here, since childIterator covers the two groups but
        // not head or tail.
        ConcatIterator children = this.childIterator();
        while(children.hasNext()) {
            ((ObservableNodeList)children.next()).prepare();
        }

        this.refresh();
        ItemKind[] kinds = (ItemKind[])ItemKind.UPDATE_ORDER.clone();
        int total = 0;
        int position;
        for(position = 0; position < kinds.length; ++position) {
            // Each found child's update count is summed, in UPDATE_ORDER, as the result.
            ObservableNodeList child = this.findChild(kinds[position]);
            if(child != null) {
                total = child.update() + total;
            }
        }

        return total;
    }

    @Override
    public final ObservableNodeList get(int position) {
        if(position == 0) {
            return this.headNode;
        }

        if(position == this.getCount() - 1) {
            return this.tailNode;
        }

        // Position 0 is the head and the last is the tail; example: with 2 leading and 3 trailing,
        // position 2 is leading index 1 and position 4 is trailing index 1.
        if(position <= this.startGroup.items.size()) {
            return (ObservableNodeList)this.startGroup.itemAt(position - 1);
        }

        return (ObservableNodeList)this.endGroup.itemAt(position - 1 - this.startGroup.items.size());
    }
}
