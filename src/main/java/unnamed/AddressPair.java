/*
 * Holds two ItemEntry references in public final fields, which the constructor sets once.
 */
package unnamed;

public final class AddressPair extends UtilsKt {

    public final ItemEntry first;
    public final ItemEntry second;

    public AddressPair(ItemEntry first, ItemEntry second) {
        this.first = first;
        this.second = second;
    }
}
