/*
 * Lays out a method's try block section from five parts: an entry table of offsets, a header with
 * an item count, optional padding, the list of try items and a handler section. The section exists
 * only while the owning method's code counter is non-zero, and layout creates or drops the parts
 * to match. update writes each item's offset into the entry table and refreshes the header count.
 * layout then reads those offsets to size the padding between header and items.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;

public final class TryBlockList extends SectionList implements Layoutable, Iterable, Measurable {
    public EntryTable entryTable;
    public AbstractKey header;
    public CodeBuffer padding;
    public BaseListAdapter tryItems;
    public HandlerSection handlers;
    /**
     * The method body whose code counter decides whether this section exists and sizes the entry
     * table.
     */
    public final MethodBody owner;

    public TryBlockList(MethodBody owner) {
        // Reserves five part slots: 0 entry table, 1 header, 2 padding, 3 try items and 4
        // handlers.
        super(5);
        this.owner = owner;
    }

    @Override
    public final Emitter2[] newArray(int i) {
        return new TryItem[i];
    }

    @Override
    public final Iterator partIterator() {
        return new PartIterator(iterator(), 0);
    }

    @Override
    public final Emitter2 newItem() {
        return new TryItem(getEntries());
    }

    /**
     * The try item list marks whether the section exists: createParts creates it and setNull(true)
     * clears it.
     */
    @Override
    public final boolean isNull() {
        return this.tryItems == null;
    }

    @Override
    public final void layout(ReadContext m) {
        boolean z;
        // A method whose code counter is zero has no try section, so all parts are detached and
        // layout stops here.
        if (this.owner.code.counter.get() == 0) {
            z = true;
        } else {
            z = false;
        }
        setNull(z);
        if (z) {
            return;
        }
        this.entryTable.layout(m);
        AbstractKey abstractKey = this.header;
        // The header's size must be computed before the gap below, because the gap subtracts the
        // header's byte size.
        abstractKey.size = abstractKey.computeSize(m);
        BaseListAdapter baseListAdapter = this.entryTable;
        int size = baseListAdapter.items.size();
        int i = 0;
        int min = 0;
        // smallest stored entry offset
        while (true) {
            int i2 = -1;
            if (i >= size) {
                break;
            }
            // A missing entry counts as -1, and the first entry always seeds the minimum, even
            // when its value is -1.
            EntryItem entry = (EntryItem) baseListAdapter.get(i);
            if (entry != null) {
                i2 = Emitter2.readInt(6, entry.data);
            }
            if (i == 0 || i2 < min) {
                min = i2;
            }
            i++;
        }
        // The gap between the header and the first item becomes padding. With offsets 12, 8 and 20
        // and a 4-byte header, the minimum is 8 and 4 padding bytes are kept. A gap of zero or
        // less removes any existing padding.
        int gap = min - this.header.byteSize();
        if (gap > 0 && !isNull()) {
            CodeBuffer codeBuffer = this.padding;
            if (codeBuffer == null) {
                CodeBuffer codeBuffer2 = new CodeBuffer(gap, 0);
                this.padding = codeBuffer2;
                // New padding is attached at slot 2, between the header and the items.
                codeBuffer2.setParent(this);
                setPart(2, codeBuffer2);
            } else {
                codeBuffer.resize(gap);
            }
        } else {
            CodeBuffer codeBuffer3 = this.padding;
            if (codeBuffer3 != null) {
                // Detached padding is unlinked and shrunk to zero before the field is cleared.
                codeBuffer3.setParent(null);
                codeBuffer3.setIndex(-1);
                codeBuffer3.resize(0);
                this.padding = null;
            }
        }
        Emitter2 emitter2 = this.padding;
        if (emitter2 != null) {
            emitter2.layoutPart(m);
        }
        // The item list is sized to the entry count, so each entry has a matching try item.
        this.tryItems.resize(this.entryTable.items.size());
        this.tryItems.layoutItems(m);
        this.handlers.layout(m);
    }

    @Override
    public final Emitter2 copyItem(int i) {
        // Builds the item for slot i. When an earlier entry stores the same offset, that earlier
        // item is copied; otherwise a fresh TryItem is built. With offsets 8, 16 and 8, slot 2
        // copies item 0, while slots 0 and 1 get new items. A list of fewer than two items, a
        // missing entry or a negative offset always yields a fresh item.
        BaseListAdapter baseListAdapter = this.tryItems;
        EntryTable entries = getEntries();
        if (baseListAdapter.items.size() < 2) {
            return new TryItem(entries);
        }
        EntryItem entry = (EntryItem) entries.get(i);
        int i2 = -1;
        int offset = entry != null ? Emitter2.readInt(6, entry.data) : -1;
        if (offset >= 0) {
            int size = entries.items.size();
            int i3 = 0;
            while (true) {
                if (i3 >= size) {
                    break;
                }
                EntryItem other = (EntryItem) entries.get(i3);
                if (offset == (other != null ? Emitter2.readInt(6, other.data) : -1)) {
                    i2 = i3;
                    break;
                }
                i3++;
            }
        }
        TryItem item;
        // Only an earlier match counts; if the first match is slot i itself, no earlier slot
        // shares the offset.
        if (i2 >= 0 && i2 < i) {
            item = (TryItem) baseListAdapter.get(i2);
            if (item != null) {
                item = item.copy();
            }
        } else {
            item = null;
        }
        return item == null ? new TryItem(entries) : item;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && TryBlockList.class == obj.getClass()) {
            TryBlockList tryBlockList = (TryBlockList) obj;
            // When this section is absent, equality reduces to whether the other section is absent
            // too.
            if (isNull()) {
                return tryBlockList.isNull();
            }
            if (Objects.equals(this.entryTable, tryBlockList.entryTable) && Objects.equals(this.tryItems, tryBlockList.tryItems)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the entry table and the item list, the two parts that equals compares; a null
        // part adds nothing beyond the 31 multiplier at its step.
        int i;
        EntryTable table = this.entryTable;
        if (table != null) {
            i = table.hashCode() + 31;
        } else {
            i = 31;
        }
        BaseListAdapter baseListAdapter = this.tryItems;
        int i3 = i * 31;
        if (baseListAdapter != null) {
            return baseListAdapter.hashCode() + i3;
        }
        return i3;
    }

    @Override
    public final void setNull(boolean z) {
        // Calls that repeat the current state are ignored. Becoming present creates the parts, and
        // becoming absent detaches every part.
        if (z == isNull()) {
            return;
        }
        if (!z) {
            createParts();
            return;
        }
        EntryTable table = this.entryTable;
        if (table != null) {
            table.setParent(null);
            this.entryTable.setIndex(-1);
            this.entryTable = null;
        }
        AbstractKey abstractKey = this.header;
        if (abstractKey != null) {
            abstractKey.setParent(null);
            this.header.setIndex(-1);
            this.header = null;
        }
        BaseListAdapter baseListAdapter = this.tryItems;
        if (baseListAdapter != null) {
            // The item list is updated before it is detached.
            baseListAdapter.update();
            this.tryItems.setParent(null);
            this.tryItems.setIndex(-1);
            this.tryItems = null;
        }
        HandlerSection handlerSection = this.handlers;
        if (handlerSection != null) {
            handlerSection.setParent(null);
            this.handlers.setIndex(-1);
            this.handlers = null;
        }
        CodeBuffer codeBuffer = this.padding;
        if (codeBuffer != null) {
            codeBuffer.setParent(null);
            codeBuffer.setIndex(-1);
            this.padding = null;
        }
        // All five slots are cleared so no part stays linked to this section.
        setPart(0, null);
        setPart(1, null);
        setPart(2, null);
        setPart(3, null);
        setPart(4, null);
    }

    @Override
    public final Iterator iterator() {
        if (isNull()) {
            return StaticInitializerBody.EMPTY_ITERATOR;
        }
        return this.tryItems.items.iterator();
    }

    @Override
    public final void update() {
        // Offsets are written before the count is refreshed, and the handlers are rebound last.
        if (isNull()) {
            return;
        }
        updateOffsets();
        updateCount();
        this.handlers.bindTo(this);
    }

    public final EntryTable getEntries() {
        // The entry table is created on demand and sized by the owner's code counter, so newItem
        // and copyItem can use it even before createParts runs.
        if (this.entryTable == null) {
            EntryTable table = new EntryTable(this.owner.code.counter, EntryTable.TYPE);
            this.entryTable = table;
            setPart(0, table);
        }
        return this.entryTable;
    }

    public final void createParts() {
        getEntries();
        // The header and the item list are created together, so whenever the item list exists, the
        // count and offset code below also has a header.
        if (this.tryItems == null) {
            AbstractKey abstractKey = new AbstractKey(false);
            this.header = abstractKey;
            setPart(1, abstractKey);
            BaseListAdapter baseListAdapter = new BaseListAdapter(this);
            this.tryItems = baseListAdapter;
            setPart(3, baseListAdapter);
        }
        if (this.handlers == null) {
            HandlerSection handlerSection = new HandlerSection();
            this.handlers = handlerSection;
            setPart(4, handlerSection);
        }
    }

    public final void updateCount() {
        // Stores in the header the number of items that are not DelegatingView instances, or 0
        // when there is no item list.
        if (isNull()) {
            return;
        }
        AbstractKey abstractKey = this.header;
        BaseListAdapter baseListAdapter = this.tryItems;
        int i = 0;
        if (baseListAdapter != null) {
            int size = baseListAdapter.items.size();
            int count = 0;
            for (; i < size; i++) {
                TryItem item = (TryItem) baseListAdapter.get(i);
                if (!(item instanceof DelegatingView)) {
                    count++;
                }
            }
            i = count;
        }
        abstractKey.setCount(i);
    }

    @Override
    public final String toString() {
        if (isNull()) {
            return "NULL";
        }
        StringBuilder sb = new StringBuilder("tryItems = ");
        sb.append(this.tryItems.toString());
        sb.append(", bytes=");
        sb.append(byteSize());
        return sb.toString();
    }

    public final void updateOffsets() {
        BaseListAdapter baseListAdapter = this.tryItems;
        if (baseListAdapter != null) {
            // Each stored offset is the item's offset within the list plus the header size. An
            // item at list offset 0 behind a 4-byte header stores 4, and layout later reads the
            // smallest of these values to size the padding.
            int i = this.header.byteSize();
            EntryTable table = this.entryTable;
            int i2 = 0;
            int size = baseListAdapter.items.size();
            // The entry table is resized to the item count first, so every item has an entry to
            // write into.
            table.resize(size);
            while (i2 < size) {
                TryItem item = (TryItem) baseListAdapter.get(i2);
                EntryItem entry = (EntryItem) table.get(i2);
                Emitter2.writeInt(entry.data, 6, baseListAdapter.offsetOf(item) + i);
                i2++;
            }
        }
    }
}
