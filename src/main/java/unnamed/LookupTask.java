/*
 * Runs one lookup through DexKitBridge for a ClassSource and turns the binary reply into result
 * objects, with kind choosing the lookup. Each branch packs index together with every stored id
 * into a long array, passes it to the bridge, wraps the returned bytes in a ByteBuffer and reads
 * them as a little-endian FlatBuffers-style table. Kinds 0, 1 and 2 read entry, class and member
 * records from entryIds, classIds and memberIds into collections. Kind 3, and any other value,
 * asks only for classId and returns the first class found or null. Nothing is looked up until
 * get() is called.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

import org.luckypray.dexkit.DexKitBridge;

public final class LookupTask extends AbstractIntConstant implements Supplier2 {
    public final DexKitBridge bridge;
    public final ClassSource source;
    /**
     * Selects the branch of get(); the three-argument constructor always fixes it to 3, the
     * single-class lookup.
     */
    public final int kind;
    /**
     * Packed with each id by PrefsStore.packId, so every id in one request carries the same index.
     */
    public final int index;

    public LookupTask(ClassSource classSource, DexKitBridge dexKitBridge, int i) {
        super(0);
        this.kind = 3;
        this.source = classSource;
        this.bridge = dexKitBridge;
        this.index = i;
    }

    @Override
    public Object get() {
        int i = this.kind;
        int i2 = this.index;
        DexKitBridge dexKitBridge = this.bridge;
        ClassSource classSource = this.source;
        switch (i) {
            case 0: {
                ArrayList arrayList = classSource.entryIds;
                // Pre-sized from sizeOrDefault with 10 as the fallback; a new list is built and
                // entryIds itself is left unchanged.
                ArrayList arrayList2 = new ArrayList(CollectionUtils2.sizeOrDefault(10, arrayList));
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    arrayList2.add(Long.valueOf(PrefsStore.packId(i2, ((Number) it.next()).intValue())));
                }
                long[] ids = CollectionUtils.toLongArray(arrayList2);
                // The request array holds one long per entry id, in list order; an empty entryIds
                // list sends an empty array.
                ByteBuffer buffer = ByteBuffer.wrap(DexKitBridge.m(DexKitBridge.c(dexKitBridge), ids));
                buffer.getClass();
                SqlDateConverter.getInstance();
                // Root table, its vtable and the vtable's size
                int rootOffset = HashUtil2.rootOffset(buffer, ByteOrder.LITTLE_ENDIAN);
                // The root table's absolute position is the buffer position plus the root offset
                // read from the front of the buffer.
                int table = buffer.position() + rootOffset;
                // A table begins with a signed int that is subtracted from its position to reach
                // its vtable; e.g. a table at 40 holding 12 has its vtable at 28.
                int vtable = table - buffer.getInt(table);
                short vtableSize = buffer.getShort(vtable);
                ResultCollection resultCollection = new ResultCollection(0);
                // The first field of the root table is a vector of entry tables
                short vectorField;
                // Slot 4 of the vtable is the first field, after the two shorts for vtable size
                // and table size; a vtable of 4 bytes or fewer has no such field, so it reads as
                // absent.
                if (4 < vtableSize) {
                    vectorField = buffer.getShort(vtable + 4);
                } else {
                    vectorField = 0;
                }
                int count;
                if (vectorField != 0) {
                    int vector = vectorField + table;
                    // The stored int is an offset relative to its own position, and the vector's
                    // first int is its length; an absent field gives a count of zero, so the loop
                    // below does not run.
                    count = buffer.getInt(buffer.getInt(vector) + vector);
                } else {
                    count = 0;
                }
                for (int i4 = 0; i4 < count; i4++) {
                    EntryRecord entry = new EntryRecord();
                    short field;
                    if (4 < vtableSize) {
                        field = buffer.getShort(vtable + 4);
                    } else {
                        field = 0;
                    }
                    if (field != 0) {
                        int vector = field + table;
                        // Elements are 4-byte offsets starting after the length int, each relative
                        // to its own slot; e.g. for i4 = 2 the slot is vector start + 4 + 8, and
                        // the entry table lies at that slot plus the int stored there.
                        int element = i4 * 4 + (buffer.getInt(vector) + vector + 4);
                        entry.init(buffer, buffer.getInt(element) + element);
                    } else {
                        entry = null;
                    }
                    entry.getClass();
                    // Each parsed record is converted with the bridge passed along, and results
                    // keep the vector's order.
                    resultCollection.add(EntryFactory.fromEntry(dexKitBridge, entry));
                }
                return resultCollection;
            }
            case 1: {
                ArrayList arrayList3 = classSource.classIds;
                ArrayList arrayList4 = new ArrayList(CollectionUtils2.sizeOrDefault(10, arrayList3));
                Iterator it2 = arrayList3.iterator();
                while (it2.hasNext()) {
                    arrayList4.add(Long.valueOf(PrefsStore.packId(i2, ((Number) it2.next()).intValue())));
                }
                long[] ids2 = CollectionUtils.toLongArray(arrayList4);
                ByteBuffer buffer2 = ByteBuffer.wrap(DexKitBridge.k(DexKitBridge.c(dexKitBridge), ids2));
                buffer2.getClass();
                RecordBatch batch = new RecordBatch();
                // RecordBatch reads the same root table itself, so classCount and classAt stand in
                // for the hand-written vector walk of kind 0.
                batch.init(buffer2, buffer2.position() + HashUtil2.rootOffset(buffer2, ByteOrder.LITTLE_ENDIAN));
                ResultList resultList2 = new ResultList();
                for (int i5 = 0; i5 < batch.classCount(); i5++) {
                    ClassRecord record = batch.classAt(i5);
                    // getClass() here only serves to throw NullPointerException if classAt
                    // returned null.
                    record.getClass();
                    resultList2.add(Comparators.fromClass(dexKitBridge, record));
                }
                return resultList2;
            }
            case 2: {
                ArrayList arrayList5 = classSource.memberIds;
                ArrayList arrayList6 = new ArrayList(CollectionUtils2.sizeOrDefault(10, arrayList5));
                Iterator it3 = arrayList5.iterator();
                while (it3.hasNext()) {
                    arrayList6.add(Long.valueOf(PrefsStore.packId(i2, ((Number) it3.next()).intValue())));
                }
                long[] ids3 = CollectionUtils.toLongArray(arrayList6);
                ByteBuffer buffer3 = ByteBuffer.wrap(DexKitBridge.t(DexKitBridge.c(dexKitBridge), ids3));
                buffer3.getClass();
                RecordBatch batch2 = new RecordBatch();
                batch2.init(buffer3, buffer3.position() + HashUtil2.rootOffset(buffer3, ByteOrder.LITTLE_ENDIAN));
                // The constructor argument 1 here, against 0 in kind 0, is handed to
                // ResultCollection, which decides what it means.
                ResultCollection resultCollection2 = new ResultCollection(1);
                for (int i6 = 0; i6 < batch2.memberCount(); i6++) {
                    MemberRecord member = batch2.memberAt(i6);
                    member.getClass();
                    resultCollection2.add(ColorConverter.fromMember(dexKitBridge, member));
                }
                return resultCollection2;
            }
            case 3:
            default: {
                Number number = classSource.classId;
                ClassSource classSource2 = null;
                // A missing classId ends the lookup with null before the bridge is called.
                if (number == null) {
                    return null;
                }
                // Exactly one packed id is sent, through the same bridge call as kind 1, and only
                // the first class in the reply is returned.
                long[] jArr = {PrefsStore.packId(i2, number.intValue())};
                ByteBuffer buffer4 = ByteBuffer.wrap(DexKitBridge.k(DexKitBridge.c(dexKitBridge), jArr));
                buffer4.getClass();
                RecordBatch batch3 = new RecordBatch();
                batch3.init(buffer4, buffer4.position() + HashUtil2.rootOffset(buffer4, ByteOrder.LITTLE_ENDIAN));
                ResultList resultList3 = new ResultList();
                for (int i7 = 0; i7 < batch3.classCount(); i7++) {
                    ClassRecord record2 = batch3.classAt(i7);
                    record2.getClass();
                    resultList3.add(Comparators.fromClass(dexKitBridge, record2));
                }
                // An empty reply gives null rather than an exception.
                if (!resultList3.isEmpty()) {
                    classSource2 = (ClassSource) resultList3.first();
                }
                return classSource2;
            }
        }
    }

    /**
     * Lets callers choose kind; the argument order differs from the other constructor, with the
     * bridge first and index before kind.
     */
    public LookupTask(DexKitBridge dexKitBridge, ClassSource classSource, int i, int i2) {
        super(0);
        this.kind = i2;
        this.bridge = dexKitBridge;
        this.source = classSource;
        this.index = i;
    }
}
