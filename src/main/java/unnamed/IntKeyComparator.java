/*
 * Orders KeyedItem objects by the int that owner.mapKey gives for each key, with the direction set
 * by mode. Modes 0 and 1 sort ascending, and any other mode sorts descending.
 */
package unnamed;

import java.util.Comparator;

public final class IntKeyComparator implements Comparator {
    public final InstructionReader owner;
    public final int mode;

    public IntKeyComparator(InstructionReader allocator2, int i) {
        this.mode = i;
        this.owner = allocator2;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int dp = this.mode;
        InstructionReader allocator = this.owner;
        // For example, mapped keys 3 for obj and 5 for obj2 give a negative result in mode 0 or 1
        // and a positive one otherwise. Arguments that are not KeyedItem throw ClassCastException.
        switch (dp) {
            case 0:
                return ((Comparable) Integer.valueOf(allocator.mapKey(((KeyedItem) obj).key))).compareTo(Integer.valueOf(allocator.mapKey(((KeyedItem) obj2).key)));
            case 1:
                return ((Comparable) Integer.valueOf(allocator.mapKey(((KeyedItem) obj).key))).compareTo(Integer.valueOf(allocator.mapKey(((KeyedItem) obj2).key)));
            case 2:
                return ((Comparable) Integer.valueOf(allocator.mapKey(((KeyedItem) obj2).key))).compareTo(Integer.valueOf(allocator.mapKey(((KeyedItem) obj).key)));
            default:
                return ((Comparable) Integer.valueOf(allocator.mapKey(((KeyedItem) obj2).key))).compareTo(Integer.valueOf(allocator.mapKey(((KeyedItem) obj).key)));
        }
    }
}
