/*
 * Holds a fixed version plus a mutable timestamp, flags and checksum, and writes them into a new
 * 32-byte array.
 */
package unnamed;

public abstract class FixedHeader {
    public final int version;
    public long timestamp;
    public int flags;
    public int checksum;

    public FixedHeader(int version) {
        this.timestamp = 0L;
        this.flags = 0;
        this.checksum = 0;
        this.version = version;
    }

    public FixedHeader(FixedHeader copy) {
        // every field is copied as it is
        this.version = copy.version;
        this.timestamp = copy.timestamp;
        this.flags = copy.flags;
        this.checksum = copy.checksum;
    }

    public byte[] toBytes() {
        // The fields go at offsets 0, 4, 12 and 28, and any bytes left unwritten stay zero.
        // writeLong takes its arguments as value, offset, array, unlike writeInt.
        byte[] header = new byte[32];
        ByteWriter.writeInt(header, this.version, 0);
        ByteWriter.writeLong(this.timestamp, 4, header);
        ByteWriter.writeInt(header, this.flags, 12);
        ByteWriter.writeInt(header, this.checksum, 28);
        return header;
    }
}
