/*
 * Holds a payload and its 32-byte MAC under an AuthHeader, built either by splitting one combined
 * array or from two separate arrays.
 */
package unnamed;

public final class AuthenticatedPayload extends BasePayload {

    public final byte[] payload;
    public final byte[] mac;

    public AuthenticatedPayload(
            AuthHeader header,
            byte[] combined
    ) {
        super(header, false);

        // The last 32 bytes are the MAC, everything before it is the payload.
        this.payload = Arrays2.copyOfRange(combined, 0, combined.length - 32);
        this.mac = Arrays2.copyOfRange(combined, combined.length - 32, combined.length);
    }

    public AuthenticatedPayload(
            AuthHeader header,
            byte[] payload,
            byte[] mac
    ) {
        super(header, false);

        this.payload = Arrays2.copyOf(payload);
        this.mac = Arrays2.copyOf(mac);
    }
}
