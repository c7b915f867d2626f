/*
 * Serializable pair of a version number and a byte array, both stored exactly as passed in.
 */
package unnamed;

import java.io.Serializable;

public final class SerializedBlob implements Serializable {
    public final int version;
    public final byte[] data;

    public SerializedBlob(int version, byte[] data) {
        super();
        this.version = version;
        this.data = data;
    }
}
