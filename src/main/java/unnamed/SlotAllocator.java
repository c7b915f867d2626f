/*
 * Hands out numbered slots per type category for a method context. Each new slot takes the next
 * counter value for its category, is appended to the method's slot entries and becomes that
 * category's latest entry in slots.
 */
package unnamed;

import java.util.ArrayList;

public final class SlotAllocator {
    public final MethodContext2 owner;
    public final BlockNode constants;
    public final SlotEntry[] slots;
    public final int[] counters;

    public SlotAllocator(MethodContext2 compiledMethod, BlockNode codeItem, SlotEntry[] boxingSlots, int[] counters) {
        this.owner = compiledMethod;
        this.constants = codeItem;
        this.slots = boxingSlots;
        this.counters = counters;
    }

    public final SlotEntry createSlot(SetElement intOperand) {
        int categoryIndex = intOperand.typeIndex;
        // Post-increment: the first slot in a category gets 0 and the next gets 1; counters is
        // shared with the caller, which sees the updated values.
        int localSlot = counters[categoryIndex]++;
        MethodContext2 methodBuilder = this.owner;
        SlotEntry writer = new SlotEntry(categoryIndex, localSlot, intOperand);
        SlotEntry slotEntry = writer;
        // An empty entry list is replaced by a new ArrayList before the add, so the add never goes
        // to the empty list the context held.
        if (methodBuilder.slotEntries.isEmpty()) {
            methodBuilder.slotEntries = new ArrayList();
        }
        methodBuilder.slotEntries.add(slotEntry);
        // slots keeps only the most recent entry per category; earlier entries remain only in the
        // method's list.
        slots[categoryIndex] = writer;
        return writer;
    }
}
