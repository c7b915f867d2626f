/*
 * Pairs a PayloadHeader with the byte array passed through Arrays2.copyOf.
 */
package unnamed;

public final class ByteArrayPayload extends BasePayload {

    public final byte[] data;

    public ByteArrayPayload(
            PayloadHeader header,
            byte[] data
    ) {
        super(header);
        this.data = Arrays2.copyOf(data);
    }
}
