/*
 * Decodes one instruction at offset c in the holder's buffer. Bytes c+1, c+4 and c+5 each yield
 * two values: the low four bits, and the whole byte passed through ue0.u. The unsigned 16-bit
 * value at c+2 is resolved through MiscUtils2.C together with b.x.
 */
package unnamed;

public final class TypeOperandRef extends BaseInstruction implements ConnectionScope {
    @Override
    public final int a() {
        // ue0.u receives the whole byte, while e() returns the low four bits of that same byte.
        return ue0.u(this.a.b.readUnsignedByte(this.c + 1));
    }

    @Override
    public final int b() {
        return this.a.b.readUnsignedByte(this.c + 4) & 15;
    }

    @Override
    public final ThrowingAction c() {
        return MiscUtils2.C(this.a, this.b.x, this.a.b.readUnsignedShort(this.c + 2));
    }

    @Override
    public final int e() {
        // Masking with 15 keeps bits 0 to 3, so byte 0x3A gives 10.
        return this.a.b.readUnsignedByte(this.c + 1) & 15;
    }

    @Override
    public final int m() {
        return ue0.u(this.a.b.readUnsignedByte(this.c + 4));
    }

    @Override
    public final int u() {
        return ue0.u(this.a.b.readUnsignedByte(this.c + 5));
    }

    @Override
    public final int v() {
        return this.b.x;
    }

    @Override
    public final int w() {
        return this.a.b.readUnsignedByte(this.c + 5) & 15;
    }

    public TypeOperandRef(BufferHolder2 bufferHolder, CodeItem codeItem, int i) {
        super(bufferHolder, codeItem, i);
    }
}
