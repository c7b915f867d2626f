/*
 * Counts the local-variable slots that a method's parameters occupy, working from their type
 * descriptors, and holds shared constants that include two slot formats.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public abstract class ParameterSlots {
    public static final int FLAGS;
    public static final SlotFormat FIRST_FORMAT;
    public static final SlotFormat SECOND_FORMAT;

    static {
        AccessFlag flag = AccessFlag.STATIC;
        FLAGS = 65546;
        FIRST_FORMAT = new SlotFormat(3);
        SECOND_FORMAT = new SlotFormat(4);
    }

    public static int countSlots(MethodRef methodRef, boolean z) {
        return countSlotsFromTypes(methodRef.getParameterTypes(), z);
    }

    // Long (J) and double (D) parameters take two slots; a non-static method adds one for the receiver.
    public static int countSlotsFromTypes(List list, boolean z) {
        Iterator it = list.iterator();
        int i = 0;
        while (it.hasNext()) {
            // Only the first character is read, so an empty descriptor string throws, and object
            // or array descriptors count as one slot.
            char cCharAt = ((CharSequence) it.next()).charAt(0);
            i = (cCharAt == 'J' || cCharAt == 'D') ? i + 2 : i + 1;
        }
        // z true means the method is static: for example, parameters (J, I) give 3 slots when
        // static and 4 otherwise.
        return !z ? i + 1 : i;
    }
}
