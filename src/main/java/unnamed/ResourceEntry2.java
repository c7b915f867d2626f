/*
 * Holds one resource table entry, whose content is one of two body layouts: a full body of item
 * entries or a compact body, chosen by a flag bit at offset 2. The entry's name key is an index
 * into the package's key table D. While there is a body, the key lives in the body's first block.
 * With no body, it lives in a detached pending header that keeps its own reference in the table,
 * and setBody moves that pending key into a newly set body. Ids, names, type names and config are
 * found by walking up to the enclosing SpecBlock and PackageBlock. Size, bytes and writes are zero
 * or null while there is no body.
 */
package unnamed;

import com.reandroid.arsc.chunk.PackageBlock;

import java.io.IOException;
import java.io.OutputStream;

public final class ResourceEntry2 extends Emitter2 implements SourceProvider {
    public CompositeNode2 body;
    public ByteBackedInt pendingHeader;

    public static CompositeNode2 createBody(boolean full) {
        if(full) {
            EntryList list = new EntryList();
            FullHeader header = new FullHeader(16);
            // Sets the flag bit that readFrom tests at offset 2, so a full body written out reads
            // back as full.
            putBit(header.bytes, 2, 0, true);
            return new FullBody(list, header);
        }
        CompactHeader compactHeader = new CompactHeader(8);
        CompactBody body = new CompactBody(8, 0);
        return new AnnotationValueArgument(body, compactHeader);
    }
    /**
     * Keeps the current body only when its class matches the requested layout. Otherwise the
     * replacement goes through setBody, which resets and detaches the old one.
     */
    public CompositeNode2 ensureBody(boolean full) {
        CompositeNode2 node = this.body;
        boolean correctType = (full && node instanceof FullBody)
                || (!full && node instanceof AnnotationValueArgument);
        if(node != null && correctType) {
            return node;
        }
        node = createBody(full);
        setBody(node);
        return node;
    }
    /**
     * Removes the pending header's reference from the package key table, when one can be found,
     * and detaches the header. It does nothing when there is no pending header.
     */
    public void clearPending(){
        ByteBackedInt header = this.pendingHeader;
        if(header == null){
            return;
        }
        ResourceTable table = null;
        PackageBlock packageBlock = getPackageBlock();
        if(packageBlock != null){
            table = packageBlock.D;
        }
        if(table != null){
            table.removeReference(header);
        }
        header.setParent(null);
        header.setIndex(-1);
        this.pendingHeader = null;
    }
    public void setBody(CompositeNode2 node2){
        CompositeNode2 last = this.body;
        // Setting the same node again must not fall through, or the reset below would wipe the
        // body being kept.
        if(node2 == last){
            return;
        }
        if(last != null){
            last.reset();
            last.setIndex(-1);
            last.setParent(null);
            this.body = null;
        }
        if(node2 != null){
            node2.setIndex(0);
            node2.setParent(this);
            this.body = node2;
            // A key stored before any body existed is moved into the new body here and the pending
            // header is dropped.
            ByteBackedInt header = this.pendingHeader;
            if(header != null){
                int id = header.value;
                clearPending();
                ValueBlock block = node2.first;
                int id1 = block.getKeyIndex();
                // The pending id is written only when the new body carries no key yet (negative
                // index); a body that already has a key keeps it.
                if(id1 < 0 && id != id1){
                    block.invalidate();
                    // the key index is stored as a short or as an int depending on this flag
                    boolean is2Byte = getBit(block.bytes, 2, 3);
                    byte[] bytes = block.bytes;
                    if(is2Byte){
                        putShort(bytes, 0, id);
                    }else {
                        putInteger(bytes, 4, id);
                    }
                    // Links the block to its new key-table entry by registering a fresh listener,
                    // unless the table is locked.
                    ResourceTable table = block.getKeyTable();
                    if(table != null && ! table.locked){
                        NameHolder holder = table.get(block.getKeyIndex());
                        block.invalidate();
                        if(holder != null){
                            block.keyListener = new ValueCallback(block, 0);
                            holder.addReference(block.keyListener);
                        }
                    }
                }
            }
        }
    }
    /**
     * The pending key takes priority over the body's key. The result is -1 when there is neither.
     */
    public int getEntryId(){
        ByteBackedInt header = this.pendingHeader;
        if(header != null){
            return header.value;
        }
        CompositeNode2 body = this.body;
        if(body != null){
            return body.first.getKeyIndex();
        }
        return -1;
    }
    public EntryList getEntryList(){
        CompositeNode2 body = getFullBody();
        if(body != null){
            return (EntryList) body.second;
        }
        return null;
    }
    /**
     * Starts from this node's position in its parent. When the parent list maps positions through
     * a ShortIndex, the mapped value is masked to 16 bits (0x10003 becomes 0x0003), while -1 is
     * kept as -1.
     */
    public int getResourceId(){
        int id = this.index;
        ShortKeyedNodeList list = (ShortKeyedNodeList) findParent(ShortKeyedNodeList.class);
        if(list != null) {
            IndexSource source = list.indexSource;
            if (source instanceof ShortIndex) {
                int index = ((ShortIndex) source).get(id);
                if (index != -1) {
                    id = index & 0xffff;
                } else {
                    id = index;
                }
            }
        }
        return id;
    }
    public int getFullResourceId(){
        SpecBlock specBlock = getSpecBlock();
        if(specBlock == null){
            return 0;
        }
        PackageBlock packageBlock = specBlock.getPackageBlock();
        if(packageBlock == null){
            return 0;
        }
        // Packs the package id into the top byte, the type id into the next byte and the entry id
        // into the low 16 bits; for example 0x7f, type 2 and entry 5 give 0x7f020005.
        return (packageBlock.z1() << 24 | specBlock.getTypeId() << 16) | getResourceId();
    }
    public String getName(){
        int id = getEntryId();
        ComparableValue entry = null;
        if(id >= 0){
            PackageBlock packageBlock = getPackageBlock();
            if(packageBlock != null){
                entry = (ComparableValue) packageBlock.D.get(id);
            }
        }
        if(entry != null){
            return entry.text;
        }
        return null;
    }
    /**
     * Returns null when nothing changed: a null name clears the key, an unforced call on an entry
     * without a body is ignored, and an unchanged name is skipped. Otherwise it returns the table
     * entry, which getOrCreate creates if needed.
     */
    public ComparableValue setName(String name, boolean forced){
        if(name == null){
            clearPending();
            CompositeNode2 body = this.body;
            if(body != null){
                body.first.setKey(null);
            }
            return null;
        }
        if(!forced){
            if(this.body == null){
                return null;
            }
        }
        PackageBlock packageBlock = getPackageBlock();
        if(packageBlock == null){
            return null;
        }
        ResourceTable resourceTable = packageBlock.D;
        ComparableValue entry = (ComparableValue) resourceTable.get(getEntryId());
        if(entry != null && name.equals(entry.text)){
            return null;
        }
        entry = (ComparableValue) resourceTable.getOrCreate(name);
        setEntry(entry);
        return entry;
    }
    public void setEntry(ComparableValue entry){
        int entryId = getEntryId();
        int id = entry.index;
        // A matching id returns early unless both a pending key and a body exist; in that case the
        // flow goes on so the body takes the key and the pending header is cleared.
        if(entryId == id){
            if(this.pendingHeader == null || this.body == null){
                return;
            }
        }
        CompositeNode2 body = this.body;
        if(body != null){
            body.first.setKey(entry);
            clearPending();
            return;
        }
        ByteBackedInt pendingHeader = this.pendingHeader;
        if(pendingHeader != null && pendingHeader.value == id){
            return;
        }
        clearPending();
        // With no body, the key is held in a new 4-byte header at index 1 that registers itself as
        // a reference, so the table entry stays referenced until setBody or clearPending.
        pendingHeader = new ByteBackedInt(4, 0);
        pendingHeader.setParent(this);
        pendingHeader.setIndex(1);
        pendingHeader.setValue(entry.index);
        entry.addReference(pendingHeader);
        this.pendingHeader = pendingHeader;
    }
    public FullBody getFullBody(){
        CompositeNode2 body = this.body;
        if(body instanceof FullBody){
            return (FullBody) body;
        }
        return null;
    }
    public CompactBody getCompactBody(){
        CompositeNode2 body = this.body;
        if(body instanceof AnnotationValueArgument){
            return (CompactBody) ((AnnotationValueArgument)body).second;
        }
        return null;
    }
    public PackageBlock getPackageBlock(){
        return (PackageBlock) getParentInstance(PackageBlock.class);
    }
    public SpecBlock getSpecBlock(){
        return (SpecBlock) getParentInstance(SpecBlock.class);
    }
    public ConfigFlags getConfig(){
        SpecBlock specBlock = getSpecBlock();
        if(specBlock != null){
            return specBlock.getConfig();
        }
        return null;
    }
    public String getTypeName(){
        SpecBlock specBlock = getSpecBlock();
        if(specBlock != null){
            return specBlock.getTypeName();
        }
        return null;
    }
    /**
     * Strips a leading '^'. For names containing "array", it looks at the full body's items,
     * skipping references. If every other item has the same type, STRING turns "array" into
     * "string-array" and DEC into "integer-array". A null type, mixed types or references only
     * leave the name unchanged.
     */
    public String getArrayTypeName() {
        String name = getTypeName();
        int flags = TypeNames.FLAGS;
        if (name != null
                && name.length() > 0
                && name.charAt(0) == '^') {
            name = name.substring(1);
        }
        if (name != null && name.contains("array")) {
            CompositeNode2 body = getFullBody();
            if (body != null) {
                EntryList entryList = (EntryList) body.second;
                ValueType valueType = null;
                ItemEntry first = null;
                for (Object item : entryList.items) {
                    ItemEntry entry = (ItemEntry) item;
                    ValueType valueType_ = entry.getValueType();
                    if (valueType_ == null) {
                        valueType = null;
                        break;
                    }
                    if (valueType_ == ValueType.REFERENCE) {
                        continue;
                    }
                    if (first == null) {
                        valueType = valueType_;
                        first = entry;

                    } else if (valueType_ != valueType) {
                        valueType = null;
                        break;
                    }
                }
                if (valueType == null) {
                    // nothing to do
                } else if (valueType == ValueType.STRING) {
                    name = "string-" + name;
                } else if (valueType == ValueType.DEC) {
                    name = "integer-" + name;
                }
            }
        }
        return name;
    }
    /**
     * Copies only when the other entry has a body and this one has none or a differing one. It
     * first makes sure this body has the same layout as the other.
     */
    public void setFrom(ResourceEntry2 other) {
        if (this == other || other.isNull()) {
            return;
        }
        boolean update = isNull();
        if (!update) {
            update = this.body.isDifferent(other.body);
        }
        if (!update) {
            return;
        }
        CompositeNode2 otherBody = other.body;
        ensureBody(otherBody instanceof FullBody).replaceWith(otherBody);
    }
    @Override
    public void readFrom(ReadContext reader) {
        // Peeks the flags short at offset 2 and restores the position, so the chosen body then
        // reads the entry from its start. For example, flags 0x0001 selects the full layout.
        int position = reader.position;
        reader.skip(2);
        boolean bit = ((reader.readShort() & 0x0001)==1);
        reader.seek(position);
        CompositeNode2 node = createBody(bit);
        setBody(node);
        node.readBytes(reader);
    }
    @Override
    public void markVisited(ListBuilder visitor) {
        // Once the target has been found anywhere, the rest of the walk is skipped.
        if(visitor.found) {
            return;
        }
        if (visitor.target == this) {
            visitor.found = true;
            return;
        }
        if(isNull()) {
            return;
        }
        this.body.markVisited(visitor);
    }
    @Override
    public int getSize() {
        if(isNull()){
            return 0;
        }
        return this.body.getSize();
    }
    @Override
    public boolean isNull() {
        return this.body == null;
    }
    @Override
    public int writeTo(OutputStream outputStream) throws IOException {
        if(isNull()){
            return 0;
        }
        return body.writeBytes(outputStream);
    }
    @Override
    public byte[] getBytes() {
        if(isNull()){
            return null;
        }
        return this.body.getBytes();
    }

    @Override
    public void clearBody(boolean addressCount) {
        // Detaches the body but leaves any pending key header in place.
        setBody(null);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(HexUtil.toHex(getFullResourceId(), 8));
        builder.append(' ');
        ConfigFlags configFlags = getConfig();
        if(configFlags != null){
            builder.append(configFlags);
            builder.append(' ');
        }
        EntryPreview preview = null;
        SpecBlock specBlock = getSpecBlock();
        TypeHeader typeHeader = null;
        if(specBlock != null){
            typeHeader = (TypeHeader) specBlock.getParentInstance(TypeHeader.class);
        }
        EntryTable entryTable = null;
        if(typeHeader != null){
            entryTable = typeHeader.entryTable;
        }
        // The preview reads the 4-byte slot at the entry's 16-bit id in the type's entry table,
        // only when that id is within the array's size.
        if(entryTable != null){
            int i = getResourceId();
            EntryArray array = (EntryArray) entryTable.entries;
            i = i & 0x0000ffff;
            if(i < array.size()){
                preview = new EntryPreview(array, i * 4);
            }
        }
        if(preview != null){
            builder.append(preview);
            builder.append(' ');
        }
        if(isNull()){
            builder.append("NULL ");
        }
        builder.append('@');
        builder.append(getTypeName());
        builder.append('/');
        builder.append(getName());

        return builder.toString();
    }
}
