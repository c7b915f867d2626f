package unnamed;

import java.util.Iterator;

// Predicate that holds when every item resolves to the same value as the entry's key
public final class EqualityPredicate extends Predicate2 {
    @Override
    public boolean test(ResolverBase resolver) {
        ItemEntry obj = this.entry;
        Key key = resolver.resolve(obj.key);
        // An entry with no items passes. The loop stops at the first item whose resolved value
        // differs from the key's.
        Iterator it = obj.items.iterator();
        while (it.hasNext()) {
            Key other = resolver.resolve((ResourceItem) it.next());
            if (!other.equals(key)) {
                return false;
            }
        }
        return true;
    }

    public EqualityPredicate(ItemEntry entry, ResourceItem item) {
        super(entry, item);
    }
}
