/*
 * Mutable record of a name, a typed holder, an item list and owner info.
 */
package unnamed;

import java.util.List;

public final class ItemRecord {
    public String name;
    public TypedHolder type;
    public List items;
    public OwnerInfo owner;
}
