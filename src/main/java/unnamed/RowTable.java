/*
 * Table of rows stored in a RowPool and set up as an element group with three children: a
 * NodeHost, a ByteBackedInt buffer and the pool. Rows are found by ItemKind, added only when that
 * kind is absent, and iterated in pool order. syncColumns attaches the header and table rows to
 * their cells and applies the layout to every present row kind listed in ItemKind.ALL. It then
 * points the three ColumnSlots at the container's buffer and style fields, which refreshSlots
 * refreshes.
 */
package unnamed;

import java.util.Iterator;

public final class RowTable extends ElementGroup implements Iterable, ValueHolder2 {
    public static final RowStub EMPTY_ROW = new RowStub(0);
    public final RowPool root;
    public final NodeHost rootNode;
    public final ColumnSlot bufferSlot;
    public final ColumnSlot secondarySlot;
    public final ColumnSlot primarySlot;

    public RowTable(ValueHolder4 resourceWrapper) {
        // super(3) reserves the three child positions that setChild fills: 0 the node host, 1 the
        // buffer, 2 the pool.
        super(3);
        ByteBackedInt heapBuffer = new ByteBackedInt(4, 0);
        RowPool resRowTable = new RowPool(0, heapBuffer);
        this.root = resRowTable;
        NodeHost treeNodeImpl = new NodeHost();
        this.rootNode = treeNodeImpl;
        setChild(0, treeNodeImpl);
        setChild(1, heapBuffer);
        setChild(2, resRowTable);
        this.owner = resourceWrapper;
        // Each slot gets its own ColumnRefresher bound to this table with index 2, 1 or 0.
        this.bufferSlot = new ColumnSlot(new ColumnRefresher(this, 2), 0);
        this.secondarySlot = new ColumnSlot(new ColumnRefresher(this, 1), 0);
        this.primarySlot = new ColumnSlot(new ColumnRefresher(this, 0), 0);
    }

    @Override
    public final void refreshSlots() {
        this.bufferSlot.refresh();
        this.secondarySlot.refresh();
        this.primarySlot.refresh();
    }

    public final Row findByKind(ItemKind itemKind) {
        for (Row row : (Iterable<Row>) this) {
            if (itemKind == row.getRowKind()) {
                return row;
            }
        }
        return null;
    }

    /**
     * Skips rows up to and including the first HEADER row, then returns the first later row whose
     * kind isEligible. It returns null when there is no header or no eligible row after it; for
     * example, kinds A, HEADER, B, C with only C eligible return C.
     */
    public final Row findFirstAfterHead() {
        Iterator it = iterator();
        int i = 0;
        while (it.hasNext()) {
            Row row = (Row) it.next();
            ItemKind kind = row.getRowKind();
            if (i != 0) {
                if (kind.isEligible()) {
                    return row;
                }
            } else if (kind == ItemKind.HEADER) {
                i = 1;
            }
        }
        return null;
    }

    public final Row addByKind(ItemKind itemKind) {
        // A kind that already has a row is refused with null rather than an exception, so this
        // method never adds a second row of the same kind.
        if (findByKind(itemKind) != null) {
            return null;
        }
        Row row = (Row) this.root.append();
        row.kindValue.set(itemKind.code);
        return row;
    }

    public final void syncColumns(LayoutSpec containerElement) {
        ReferenceType headerKind = ItemKind.HEADER;
        // Both the header row and the table row must exist here, because their content is read
        // straight from the findByKind result.
        Row findByKind = findByKind(headerKind);
        RowCell cell = (RowCell) elementFor(headerKind).getContent().getCell();
        cell.attach(findByKind.content);
        cell.refresh();
        ReferenceType tableKind = ItemKind.TABLE;
        Row findByKind2 = findByKind(tableKind);
        RowCell cell2 = (RowCell) elementFor(tableKind).getContent().getCell();
        cell2.attach(findByKind2.content);
        cell2.refresh();
        // Walks ItemKind.ALL and applies the layout only to kinds that currently have a row.
        ItemCursor cursor = new ItemCursor(ItemKind.ALL, 0, 8, null);
        while (cursor.hasNext()) {
            Row findByKind3 = findByKind((ItemKind) cursor.next());
            if (findByKind3 != null) {
                findByKind3.applyLayout(containerElement);
            }
        }
        ByteBackedInt buffer = containerElement.buffer;
        StyleSet state = containerElement.styles;
        ColumnSlot bufferSlot = this.bufferSlot;
        // Each slot's source is reassigned only when the incoming object differs; the getClass
        // calls in the else branches leave all state unchanged.
        if (buffer != bufferSlot) {
            bufferSlot.source = buffer;
        } else {
            bufferSlot.getClass();
        }
        PrimitiveValueField primaryField = state.primaryField;
        ColumnSlot primarySlot = this.primarySlot;
        if (primaryField != primarySlot) {
            primarySlot.source = primaryField;
        } else {
            primarySlot.getClass();
        }
        PrimitiveValueField secondaryField = state.secondaryField;
        ColumnSlot secondarySlot = this.secondarySlot;
        if (secondaryField != secondarySlot) {
            secondarySlot.source = secondaryField;
        } else {
            secondarySlot.getClass();
        }
    }

    @Override
    public final Iterator iterator() {
        return this.root.rows.iterator();
    }

    @Override
    public final NodeHost getTarget() {
        return this.rootNode;
    }

    @Override
    public final String toString() {
        Iterator it = this.root.rows.iterator();
        StringBuilder strSb = new StringBuilder();
        // Numbers rows from 1, puts a leading space before numbers 1 to 9 so they align with
        // two-digit numbers, and separates rows with newlines; for example, the first line starts
        // with " 1) " followed by the row.
        int i = 0;
        while (it.hasNext()) {
            Row row = (Row) it.next();
            if (i != 0) {
                strSb.append('\n');
            }
            if (i < 9) {
                strSb.append(' ');
            }
            i++;
            strSb.append(i);
            strSb.append(") ");
            strSb.append(row);
        }
        return strSb.toString();
    }

    @Override
    public final ItemKind getKind() {
        return ItemKind.TABLE;
    }
}
