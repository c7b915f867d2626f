/*
 * Key parameters held as two byte arrays. One constructor splits params into its first 32 bytes
 * and the remainder; the other copies two given arrays. Both pass false to the base.
 */
package unnamed;

public final class KeyHolder extends KeyParametersBase {
    public final byte[] leftBytes;
    public final byte[] rightBytes;

    public KeyHolder(KeyDomain publicKey, byte[] params) {
        super(publicKey, false);
        this.leftBytes = Arrays2.copyOfRange(params, 0, 32);
        this.rightBytes = Arrays2.copyOfRange(params, 32, params.length);
    }

    public KeyHolder(KeyDomain publicKey, byte[] left, byte[] right) {
        super(publicKey, false);
        this.leftBytes = Arrays2.clone(left);
        this.rightBytes = Arrays2.clone(right);
    }
}
