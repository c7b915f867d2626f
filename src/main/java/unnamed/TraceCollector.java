/*
 * Collects item entries in insertion order and, by identity, remembers the BlockNode each came
 * from. Adding the same entry twice lists it twice and keeps only the latest owner. toString joins
 * the formatted entries and appends " complete" when the flag is set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.stream.Collectors;

public final class TraceCollector {
    public boolean complete;
    public final ArrayList entries = new ArrayList();
    public final IdentityHashMap owners = new IdentityHashMap();

    public final void addAll(BlockNode blockNode) {
        for (ItemEntry itemEntry : (ArrayList<ItemEntry>) blockNode.items) {
            addEntry(blockNode, itemEntry);
        }
    }

    public final void addEntry(BlockNode blockNode, ItemEntry itemEntry) {
        this.entries.add(itemEntry);
        this.owners.put(itemEntry, blockNode);
    }

    @Override
    public final String toString() {
        return HashUtil2.concat("{[", (String) this.entries.stream().map(new EntryFormatter(6)).collect(Collectors.joining(", ")), "]", this.complete ? " complete" : "", "}");
    }
}
