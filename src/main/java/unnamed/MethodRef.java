/*
 * Lazily reads one method id item from a dex buffer. The item is laid out as a 16-bit class index
 * at +0, a 16-bit proto index at +2 and a 32-bit name index at +4. The proto item's offset is
 * looked up once and cached. Return and parameter types are then read from it: the return type
 * index at +4 and the parameter list offset at +8.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class MethodRef extends BaseMethodReference {
    /**
     * 0 means not computed yet, so an item that really lives at offset 0 would be looked up again
     * on every call.
     */
    public int protoIndexCache;
    public final BufferHolder2 file;
    public final int methodIndex;

    public MethodRef(BufferHolder2 file, int methodIndex) {
        this.file = file;
        this.methodIndex = methodIndex;
    }

    public final int getProtoIndex() {
        if (this.protoIndexCache == 0) {
            BufferHolder2 file = this.file;
            this.protoIndexCache = file.protos.getItemOffset(file.dexBuffer.readUnsignedShort(file.methods.getItemOffset(this.methodIndex) + 2));
        }
        return this.protoIndexCache;
    }

    @Override
    public final void validate() throws InvalidReferenceException {
        int i = this.methodIndex;
        // validate accepts only indices in [0, methodCount) and reports others with a method@
        // index message.
        if (i < 0 || i >= this.file.methods.header.methodCount) {
            throw new InvalidReferenceException(HashUtil2.formatIndex(i, "method@"));
        }
    }

    @Override
    public final String getDefiningClass() {
        BufferHolder2 file = this.file;
        return file.types.getString(file.dexBuffer.readUnsignedShort(file.methods.getItemOffset(this.methodIndex)));
    }

    @Override
    public final String getName() {
        BufferHolder2 file = this.file;
        return file.strings.getString(file.dexBuffer.readInt(file.methods.getItemOffset(this.methodIndex) + 4));
    }

    @Override
    public final List getParameterTypes() {
        int protoIndex = getProtoIndex();
        BufferHolder2 file = this.file;
        int p = file.dexBuffer.readInt(protoIndex + 8);
        // A parameter list offset of 0 or less means the method has no parameters.
        if (p <= 0) {
            return Collections.EMPTY_LIST;
        }
        // The list starts with a 32-bit element count at p, and the elements follow from p + 4.
        return new OffsetList(this, p + 4, file.dataBuffer.readInt(p), 3);
    }

    @Override
    public final String getReturnType() {
        int protoIndex = getProtoIndex();
        BufferHolder2 file = this.file;
        return file.types.getString(file.dexBuffer.readInt(protoIndex + 4));
    }
}
