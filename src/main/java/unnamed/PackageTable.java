/*
 * Chunk of type 0x0002 whose only field added here is a 4-byte package count; at level 3, toString
 * prints just that count, and at other levels it uses the parent format.
 */
package unnamed;

public final class PackageTable extends ChunkType {
    public final ByteBackedInt packageCount = new ByteBackedInt(4, 0);

    public PackageTable() {
        super((short) 0x0002);
        addChild(packageCount);
    }

    @Override
    public final String toString() {
        if (getLevel() != 3) {
            return super.toString();
        }

        Class<PackageTable> c = PackageTable.class;
        StringBuilder builder = new StringBuilder();
        StringHelpers.appendHeader(c, builder, " {packageCount=");
        return builder.append(packageCount).append('}').toString();
    }
}
