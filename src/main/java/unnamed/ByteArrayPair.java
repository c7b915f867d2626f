/*
 * Holds two byte arrays as final fields, storing the given references without copying.
 */
package unnamed;

public final class ByteArrayPair {
    public final byte[] first;
    public final byte[] second;

    public ByteArrayPair(byte[] first, byte[] second) {
        super();
        this.first = first;
        this.second = second;
    }
}
