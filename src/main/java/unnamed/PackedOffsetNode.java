/*
 * Instruction node that keeps a 16-bit field in its own slot 2 and a value in slot 1. The node
 * promotes itself to a wide PackedOffsetChild when a value does not fit. Once the child exists,
 * the bits, the encoded code and setValue all delegate to it. Without a child, the encoded code is
 * the 16-bit field shifted into the top 16 bits of a long.
 */
package unnamed;

import java.io.IOException;

public final class PackedOffsetNode extends BaseInstruction2 implements OffsetAccess, IndexedStore {
    /**
     * Wide form. It is null until a value too large for this node's own slot arrives, and set from
     * then on.
     */
    public PackedOffsetChild child;

    public PackedOffsetNode(int i, Opcode opcode) {
        super(i, opcode);
    }

    @Override
    public final void setLimit(int limit) {
    }

    @Override
    public final int getValue(int index) {
        // The index is ignored; the value always comes from slot 1.
        return reader.readValue(1);
    }

    @Override
    public final void writeTo(CodeWriter writer) throws IOException {
        PackedOffsetChild packedOffsetChild = child;
        // Without a child the field sits in the top bits: bits 0x1234 are written as 0x1234 << 48.
        writer.writeLong(packedOffsetChild != null ? packedOffsetChild.getCode() : ((long) getBits()) << 48);
    }

    @Override
    public final void setPair(int i, int i2) {
        // The first argument is ignored; the second is stored in slot 1.
        putPair(1, i2);
    }

    @Override
    public final int getBits() {
        PackedOffsetChild packedOffsetChild = child;
        return packedOffsetChild != null ? packedOffsetChild.getBits() : reader.readBits(2);
    }

    @Override
    public final void setLowBits(int value) {
        // Values that don't fit in 16 bits go to the wide child instruction
        if ((value & -65536) != 0) {
            setHighBits(value);
        } else {
            writeBits(2, value);
        }
    }

    @Override
    public final void setValue(long value) {
        PackedOffsetChild packedOffsetChild = child;
        if (packedOffsetChild != null) {
            packedOffsetChild.setHighBits(value);
            return;
        }
        // If any bit of the constant mask is set, the value needs the wide child.
        if ((281470681743360L & value) != 0) {
            setHighBits(value);
        } else {
            // Only the top 16 bits are kept. value >>> 48 is at most 0xFFFF, so setLowBits always
            // stores it directly.
            setLowBits((int) (value >>> 48));
        }
    }

    public final void setHighBits(long value) {
        // The new child receives this node's slot-1 value before the wide value is stored in it.
        PackedOffsetChild packedOffsetChild = (PackedOffsetChild) createChild(Opcode.PACKED);
        packedOffsetChild.putPair(1, getValue(0));
        packedOffsetChild.setHighBits(value);
        child = packedOffsetChild;
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final int getIndex(int i) {
        return 255;
    }

    @Override
    public final long getCode() {
        PackedOffsetChild packedOffsetChild = child;
        return packedOffsetChild != null ? packedOffsetChild.getCode() : ((long) getBits()) << 48;
    }
}
