/*
 * ContentBase subclass holding a public byte array that its constructor leaves unset.
 */
package unnamed;

public final class ByteContent extends ContentBase {
    public byte[] bytes;

    public ByteContent(Object type, boolean compatible) {
        super(type, compatible);
    }
}
