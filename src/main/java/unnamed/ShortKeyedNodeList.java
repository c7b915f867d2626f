/*
 * A list of ResourceEntry2 nodes addressed by a 16-bit key. With a plain index source the key is
 * the node position. With a PackedIndexSource, each slot's low 16 bits hold a key, and the
 * position is found by a linear search. getOrCreateNode grows the list to fit and never sizes it
 * below the enclosing TypeTable's entry count. It then records the key in the packed source, if
 * there is one, and signals the change.
 */
package unnamed;

public final class ShortKeyedNodeList extends NodeList implements SourceProvider {
    @Override
    public final Emitter2[] newArray(final int size) {
        return new ResourceEntry2[size];
    }

    @Override
    public final Emitter2 newNode() {
        return new ResourceEntry2();
    }

    // With a packed index source, the key is looked up in the low 16 bits of each entry.
    public final ResourceEntry2 findNode(final int key) {
        int n = key;
        if (this.indexSource instanceof PackedIndexSource) {
            final IntList source = (PackedIndexSource)this.indexSource;
            int found = -1;
            for (int j = 0, f = source.size(); j < f; ++j) {
                final int number = source.get(j);
                // A stored -1 is compared as -1, not as its low bits 0xFFFF, so it does not match
                // key 0xFFFF.
                if (key == ((number == -1) ? -1 : (number & 0xFFFF))) {
                    found = j;
                    break;
                }
            }
            // If no slot matches, -1 is passed to getNode.
            n = found;
        }
        return (ResourceEntry2)this.getNode(n);
    }

    public final ResourceEntry2 getOrCreateNode(final short n) {
        // Masking avoids sign extension, so a short of -1 becomes key 65535.
        final int key = n & 0xFFFF;
        final ResourceEntry2 node = this.findNode(key);
        if (node != null) {
            return node;
        }
        final IndexSource indexSource = this.indexSource;
        final boolean b = indexSource instanceof PackedIndexSource;
        int a;
        if (b) {
            // With a packed source the new node always goes in one new slot at the end, whatever
            // the key is.
            a = this.nodes.size() + 1;
        }
        else {
            // With a plain source, position key must exist, so the list needs key + 1 nodes; key 5
            // needs 6.
            a = key + 1;
        }
        final TypeTable table = (TypeTable)this.findAncestor(TypeTable.class);
        if (table == null) {
            this.setSize(a);
        }
        else {
            final int o1 = table.entryCount.intValue();
            // The list is never sized below the table's entry count: a = 6 with entryCount 10
            // gives size 10.
            this.setSize((a > o1) ? a : o1);
        }
        if (!b) {
            this.notifyChanged();
            return (ResourceEntry2)this.getNode(key);
        }
        final IntList source = (PackedIndexSource)indexSource;
        final int size = this.nodes.size();
        // The packed source is grown to the node count before the slot at index a - 1 is written.
        if (source.size() < size) {
            source.ensureCapacity(size);
        }
        final int write = a - 1;
        // Keep the upper 16 bits of the stored entry and put the key into the lower ones.
        source.writeRaw(write, key != -1 ? (source.get(write) & 0xFFFF0000) | (n & 0xFFFF) : key);
        this.notifyChanged();
        // Returns the node at the slot that was just written.
        return (ResourceEntry2)this.getNode(write);
    }

    @Override
    public final String toString() {
        final Class<ShortKeyedNodeList> clazz = ShortKeyedNodeList.class;
        final StringBuilder builder = new StringBuilder();
        StringConcat.appendClassName(clazz, builder, ": size=");
        return builder.append(this.nodes.size()).toString();
    }

    public ShortKeyedNodeList(final IndexSource indexSource, final ByteBackedInt countValue, final ByteBackedInt offsetValue) {
        super(indexSource, countValue, offsetValue);
    }
}
