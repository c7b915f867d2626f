/*
 * Walks exception regions and gathers, for each element name, which blocks use that element
 * directly and which reach it through nested references. Names keep first-seen order in a linked
 * map, and elements flagged DONT_GENERATE are left out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UsageCollector extends PrefsStore {
    public final ArrayList scratchList = new ArrayList();
    public final LinkedHashMap referencesByName = new LinkedHashMap();

    public UsageCollector() {
        super(9);
    }

    @Override
    public final void visitBlock(MethodContext2 mctx, ExceptionRegion exceptionRegion, BlockState block) {
        BlockReference ref = new BlockReference(block, exceptionRegion);
        // For handler blocks whose handler is an address pair, both addresses count as references
        // from this block.
        if (block instanceof HandlerBlock) {
            UtilsKt handler = ((HandlerBlock) block).handler;
            if (handler instanceof AddressPair) {
                AddressPair pair = (AddressPair) handler;
                recordReferences(pair.first, ref);
                recordReferences(pair.second, ref);
            }
        }
        // Every item in the region is recorded against the same block reference.
        int N = exceptionRegion.getItems().size();
        for (int i = 0; i < N; i++) {
            ItemEntry item = (ItemEntry) exceptionRegion.getItems().get(i);
            recordReferences(item, ref);
        }
    }

    // Records the item's own element as a direct use and the elements it refers to as nested uses.
    public final void recordReferences(ItemEntry item, BlockReference ref) {
        if (item != null) {
            SetElement setElem = item.element;
            Map referencesByName = this.referencesByName;
            if (setElem != null && !setElem.flags.has(Change.DONT_GENERATE)) {
                // The Usages entry for a name is created the first time the name is seen and
                // reused after that.
                Usages usages = (Usages) referencesByName.computeIfAbsent(setElem.name, new ProjectionFunction(15));
                usages.directRefs.add(ref);
            }
            ArrayList itemRefs = scratchList;
            // The scratch list is shared between calls, so it is emptied before collecting this
            // item's elements.
            itemRefs.clear();
            item.collectElements(itemRefs);
            for (int i = 0; i < itemRefs.size(); i++) {
                SetElement ref2 = (SetElement) itemRefs.get(i);
                if (!ref2.flags.has(Change.DONT_GENERATE)) {
                    Usages usages = (Usages) referencesByName.computeIfAbsent(ref2.name, new ProjectionFunction(15));
                    usages.nestedRefs.add(ref);
                }
            }
        }
    }
}
