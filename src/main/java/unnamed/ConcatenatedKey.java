/*
 * Secret holder whose encoded form joins up to three byte arrays in the order first, second,
 * third.
 */
package unnamed;

public final class ConcatenatedKey extends SecretHolder {
    public byte[] firstPart;
    public byte[] secondPart;
    public byte[] thirdPart;

    public ConcatenatedKey(Object secret, boolean isSensitive) {
        super(secret, isSensitive);
    }

    public final byte[] getEncoded() {
        byte[] firstPart = this.firstPart;
        byte[] secondPart = this.secondPart;
        byte[] thirdPart = this.thirdPart;
        // A null part is skipped: the first null found, checked in the order first, second, third,
        // hands the other two parts to Arrays2.concat.
        if (firstPart == null) {
            return Arrays2.concat(secondPart, thirdPart);
        }
        if (secondPart == null) {
            return Arrays2.concat(firstPart, thirdPart);
        }
        if (thirdPart == null) {
            return Arrays2.concat(firstPart, secondPart);
        }
        // Example: parts of 2, 3 and 4 bytes give 9 bytes, with the second part at offset 2 and
        // the third at offset 5.
        int length = (firstPart.length + secondPart.length) + thirdPart.length;
        byte[] copyOf = new byte[length];
        System.arraycopy(firstPart, 0, copyOf, 0, firstPart.length);
        System.arraycopy(secondPart, 0, copyOf, firstPart.length, secondPart.length);
        System.arraycopy(thirdPart, 0, copyOf, firstPart.length + secondPart.length, thirdPart.length);
        return copyOf;
    }
}
