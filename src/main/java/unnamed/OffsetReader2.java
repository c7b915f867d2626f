/*
 * Reads one value from an ELF file at a fixed position past a base offset, with kind choosing the
 * width of the read.
 */
package unnamed;

public final class OffsetReader2 {
    public final int kind;
    public final int baseOffset;
    public final ParseLocation source;
    public final ParseLocation sourceCopy;

    public OffsetReader2(ParseLocation source, int i, int i2) {
        this.kind = i2;
        this.source = source;
        this.sourceCopy = source;
        this.baseOffset = i;
    }

    public final long readLong() {
        // Kind 0 reads an unsigned int four bytes past the base; any other kind reads a long eight
        // bytes past it.
        switch (this.kind) {
            case 0:
                return ((ElfFile2) this.source.source).readUnsignedInt(this.baseOffset + 4);
            default:
                return ((ElfFile2) this.source.source).readLong(this.baseOffset + 8);
        }
    }
}
