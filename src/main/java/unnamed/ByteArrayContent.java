/*
 * Byte-array content that stores the result of Arrays2.copyOf on the given bytes and passes true
 * to its base.
 */
package unnamed;

public final class ByteArrayContent extends BaseContent {
    public final byte[] byteArray;

    public ByteArrayContent(ContentType contentType, byte[] bytes) {
        super(contentType, true);
        this.byteArray = Arrays2.copyOf(bytes);
    }
}
