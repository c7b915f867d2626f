/*
 * A block item whose content is a ChunkData with base and line slots, plus two more int slots that
 * hold node indices into a resource table. The table is found by walking up the parent chain.
 * Registering a slot adds it to the referenced node's references, so every slot change must first
 * drop the old back-reference and then register the new one. A slot value of -1 means no node is
 * referenced.
 */
package unnamed;

public abstract class LineAwareNode extends SizedBlockItem {
    public final ByteBackedInt breakpointSlot;
    public final ByteBackedInt traceSlot;

    public LineAwareNode(int lineIndex, int extraSize) {
        // The two extra slots added below count toward the size, so callers pass only the size of
        // their own additions.
        super(new ChunkData(lineIndex), extraSize + 2);
        this.breakpointSlot = new ByteBackedInt(-1);
        this.traceSlot = new ByteBackedInt(-1);
        addSlot(this.breakpointSlot);
        addSlot(this.traceSlot);
    }

    @Override // unnamed.SizedBlockItem
    public void finishBlock() {
    }

    public void registerAll() {
        register(((ChunkData) this.content).baseSlot);
        register(this.breakpointSlot);
        register(this.traceSlot);
    }

    public void unregisterAll() {
        ResourceTable findGraph = findGraph();
        if (findGraph == null) {
            return;
        }
        findGraph.unregister(((ChunkData) this.content).baseSlot);
        findGraph.unregister(this.breakpointSlot);
        findGraph.unregister(this.traceSlot);
    }

    public void setLineIndex(int i) {
        ((ChunkData) this.content).lineSlot.setValue(i);
    }

    public final void setStartLine(int i) {
        ByteBackedInt byteBackedInt = this.breakpointSlot;
        // Returns early when the value is unchanged, so the node's references list does not get
        // the same slot twice.
        if (i == byteBackedInt.value) {
            return;
        }
        // Drops the back-reference from the node the slot pointed to before the value changes;
        // otherwise the old node would keep a stale entry.
        NameHolder findNode = findNode(byteBackedInt.get());
        if (findNode != null) {
            findNode.removeReference(byteBackedInt);
        }
        byteBackedInt.setValue(i);
        register(byteBackedInt);
    }

    public final void setEndLine(int i) {
        ByteBackedInt byteBackedInt = this.traceSlot;
        if (i == byteBackedInt.value) {
            return;
        }
        NameHolder findNode = findNode(byteBackedInt.get());
        if (findNode != null) {
            findNode.removeReference(byteBackedInt);
        }
        byteBackedInt.setValue(i);
        register(byteBackedInt);
    }

    @Override
    public String toString() {
        int kind = ((ChunkData) this.content).getKind();
        if (kind == 0) {
            return super.toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(StringConcat.describe(kind));
        sb.append(": line=");
        sb.append(getLine());
        sb.append(" {");
        // Labels the output with the node the trace slot points to, or null when there is none.
        ManifestRecord manifestRecord = findNode(this.traceSlot.value);
        return StringConcat.finish(sb, manifestRecord != null ? manifestRecord.label : null, "}");
    }

    public final int getLine() {
        return ((ChunkData) this.content).lineSlot.value;
    }

    public final ResourceNode findNode(int i) {
        ResourceTable findGraph;
        // Negative indices, including the -1 default, and a node not yet attached to a table both
        // give null. That makes register and the setters do nothing in those cases.
        if (i < 0 || (findGraph = findGraph()) == null) {
            return null;
        }
        return (ResourceNode) findGraph.nodeAt(i);
    }

    public final ResourceTableImpl findGraph() {
        // The nearest Pool or SlotHolder ancestor supplies the table. A node with neither returns
        // null.
        for (Emitter2 emitter2 = this.parent; emitter2 != null; emitter2 = emitter2.parent) {
            if (emitter2 instanceof Pool) {
                return ((Pool) emitter2).table;
            }
            if (emitter2 instanceof SlotHolder) {
                return ((SlotHolder) emitter2).getTable();
            }
        }
        return null;
    }

    public final void register(ByteBackedInt byteBackedInt) {
        NameHolder findNode = findNode(byteBackedInt.get());
        if (findNode != null) {
            findNode.references.add(byteBackedInt);
        }
    }
}
