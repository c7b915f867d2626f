/*
 * Abstract SlotInstruction subtype whose constructor forwards both arguments unchanged to its
 * superclass.
 */
package unnamed;

public abstract class BaseSlotHolder extends SlotInstruction {
    public BaseSlotHolder(int r, Opcode o) {
        super(r, o);
    }
}
