/*
 * Holds an int together with its four-byte little-endian image in the inherited byte buffer, and
 * keeps the two in step whenever the value is set or the bytes are read back.
 */
package unnamed;

public class ByteBackedInt extends AbstractSlot implements IntValue {
    public int value;

    public ByteBackedInt(int value) {
        super(4);
        setValue(value);
    }

    @Override
    public int get() {
        return value;
    }

    // Stores the value little-endian in the four backing bytes.
    @Override
    public void setValue(int newValue) {
        // Because the field starts at 0, constructing with 0 writes nothing to the buffer.
        if (newValue == value) return;
        value = newValue;
        bytes[3] = (byte)((value >>> 24) & 0xff);
        bytes[2] = (byte)((value >>> 16) & 0xff);
        bytes[1] = (byte)((value >>>  8) & 0xff);
        bytes[0] = (byte)( value         & 0xff);
    }

    @Override
    public final void loadFromBytes() {
        // This is the inverse of setValue: bytes 0x78, 0x56, 0x34, 0x12 in slots 0 to 3 give
        // 0x12345678.
        value = (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24);
    }

    @Override
    public String toString() {
        return String.valueOf(get());
    }

    /**
     * value stays 0 until loadFromBytes reads it from the buffer.
     */
    public ByteBackedInt(int size, int ignored) {
        super(size);
    }
}
