package unnamed;

import java.util.Collections;
import java.util.List;

public final class ArrayPayloadInstruction extends BaseInstruction implements ProviderSource {
    /**
     * Array-payload layout: element width at offset+2, element count at offset+4, data from
     * offset+8.
     */
    public static final CodeItem FORMAT = CodeItem.ARRAY_PAYLOAD;
    public final int elementWidth;
    public final int elementCount;

    public ArrayPayloadInstruction(BufferHolder2 holder, int offset) {
        super(holder, FORMAT, offset);
        ByteBufferStream stream = holder.stream;
        int width = stream.readUnsignedShort(offset + 2);
        // A zero width means no elements; width is set to 1 so later arithmetic stays valid.
        if (width == 0) {
            this.elementWidth = 1;
            this.elementCount = 0;
            return;
        }
        this.elementWidth = width;
        int count = stream.readSmallUint(offset + 4);
        this.elementCount = count;
        // Rejects payloads over 2^31-1 bytes; throw null raises NullPointerException after
        // logging.
        if (((long) width) * ((long) count) > 2147483647L) {
            Log3.log(null, "Invalid array-payload instruction: element width*count overflows", new Object[0]);
            throw null;
        }
    }

    @Override // unnamed.Instruction
    public final int getSize() {
        // Size in 16-bit units, rounding odd byte counts up: width 4, count 3 gives 12 bytes, so 6
        // + 4 = 10.
        return (((this.elementCount * this.elementWidth) + 1) / 2) + 4;
    }

    @Override // unnamed.UnitSource
    public final int getCount() {
        // Returns the element width, not the element count.
        return this.elementWidth;
    }

    @Override // unnamed.ProviderSource
    public final List getItems() {
        int off = this.offset + 8;
        if (this.elementCount == 0) {
            return Collections.emptyList();
        }
        // Widths 1, 2, 4 and 8 map to shifts 0 to 3; any other width logs and returns null.
        int i = this.elementWidth;
        if (i != 1) {
            if (i != 2) {
                if (i != 4) {
                    if (i == 8) {
                        return new ArrayElementView(this, off, 3);
                    }
                    Log3.log(null, "Invalid element width: %d", new Object[]{Integer.valueOf(i)});
                    return null;
                }
                return new ArrayElementView(this, off, 2);
            }
            return new ArrayElementView(this, off, 1);
        }
        return new ArrayElementView(this, off, 0);
    }
}
