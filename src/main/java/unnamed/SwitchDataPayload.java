/*
 * Item entry of type SWITCH_DATA holding a switch table taken by reference from a SwitchPayload:
 * count pairs of keys and target offsets, which toString prints.
 */
package unnamed;

public final class SwitchDataPayload extends ItemEntry {
    public final int count;
    public final int[] keys;
    public final int[] targets;
    public SwitchDataPayload(final SwitchPayload data) {
        super(ItemType.SWITCH_DATA, 0);
        this.count = data.count;
        this.keys = data.keys;
        this.targets = data.targets;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = Registry.newBuilder("switch-data {");
        // Only the first count pairs are printed, each followed by ", ". For count 2 the text
        // reads switch-data {k0->t0, k1->t1, } before appendExtra adds to it.
        for(int i = 0; i < this.count; ++i) {
            builder.append(this.keys[i]);
            builder.append("->");
            builder.append(Operands.formatOffset(this.targets[i]));
            builder.append(", ");
        }
        builder.append('}');
        this.appendExtra(builder);
        return builder.toString();
    }
}
