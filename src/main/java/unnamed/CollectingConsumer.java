/*
 * Collects or prunes names in a shared set, with the action chosen by kind: 0 adds the non-null
 * name of each NamedItem, 1 removes the given StringRef, and any other value passes a
 * ResourceRef's items to an ItemVisitor that shares the same set in mode 1.
 */
package unnamed;

import java.util.HashSet;
import java.util.function.Consumer;

public final class CollectingConsumer implements Consumer {

    public final int kind;
    public final HashSet names;

    public CollectingConsumer(HashSet hashset, int i) {
        this.kind = i;
        names = hashset;
    }

    @Override
    public final void accept(Object obj) {

        switch (this.kind) {
            case 0:
                ResourceItem resItem = (ResourceItem) obj;
                // Items that are not NamedItem, or that have a null name, leave the set unchanged.
                if (resItem instanceof NamedItem) {
                    String itemName = ((NamedItem) resItem).getName();
                    if (itemName != null) {
                        names.add(itemName);
                    }
                }
                return;
            case 1:
                StringRef stringRef = (StringRef) obj;
                names.remove(stringRef);
                return;
            // Each kind other than 0 or 1 lands here, so obj must then be a ResourceRef or the
            // cast throws.
            default:
                ResourceRef resourceRef = (ResourceRef) obj;
                resourceRef.visitItems(new ItemVisitor(names, 1));
        }
    }
}
