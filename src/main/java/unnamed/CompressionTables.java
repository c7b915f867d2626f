/*
 * Holds six three-dimensional short tables and a byte array on top of CompressionBase. The
 * constructor only forwards its two arguments, so every table starts null.
 */
package unnamed;

public final class CompressionTables extends CompressionBase {
    public short[][][] tableA;
    public short[][][] tableB;
    public short[][][] tableC;
    public short[][][] tableY;
    public short[][][] tableZ;
    public short[][][] tableW;
    public byte[] bytes;

    public CompressionTables(boolean preferBalance, CompressionOptions options) {
        super(preferBalance, options);
    }
}
