/*
 * Immutable relocation record holding a section name, offset, type, symbol name and addend, with
 * value equality over all five fields.
 */
package unnamed;

public final class RelocInfo {
    public final String section;
    public final long offset;
    public final long type;
    public final String symbol;
    public final long addend;

    public RelocInfo(String section, long offset, long type, String symbol, long addend) {
        this.section = section;
        this.offset = offset;
        this.type = type;
        this.symbol = symbol;
        this.addend = addend;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RelocInfo) {
                RelocInfo relocInfo = (RelocInfo) other;
                // Both strings are expected to be non-null, because equals is called on this
                // instance's section and symbol.
                if (this.section.equals(relocInfo.section) && this.offset == relocInfo.offset && this.type == relocInfo.type
                        && this.symbol.equals(relocInfo.symbol) && this.addend == relocInfo.addend) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds the fields in declaration order with multiplier 31 (section, offset,
        // type, then symbol) and adds the addend's Long hash last, so equal records hash equally.
        int hash = HashCombiner.mixLong(HashCombiner.mixLong(this.section.hashCode() * 31, 31, this.offset), 31, this.type);
        int withSymbol = HashCombiner.mixString(this.symbol, hash, 31);
        return Long.hashCode(this.addend) + withSymbol;
    }

    @Override
    public final String toString() {
        // Fields print in declaration order, e.g. RelocInfo(section=.text, offset=16, type=2,
        // symbol=f, addend=0).
        StringBuilder sb = new StringBuilder("RelocInfo(section=");
        sb.append(this.section);
        sb.append(", offset=");
        sb.append(this.offset);
        sb.append(", type=").append(this.type).append(", symbol=");
        return sb.append(this.symbol).append(", addend=").append(this.addend).append(")").toString();
    }
}
