/*
 * Holds an algorithm, a mode, a nonce and a key, and converts between that bundle and a binary
 * form. parse accepts an existing bundle, a DataInputStream, a byte array or another InputStream.
 * It reads the fields from the DataInputStream, wraps a byte array in one and parses again, and
 * reads other streams through Ripples.readAll before parsing the result. getEncoded writes the two
 * ids, the nonce and the key in that same order through a TaggedWrapper.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class KeyBundle extends KeyParametersBase {
    public final SignatureParameters algorithm;
    public final ModeParameters mode;
    public final byte[] nonce;
    public final byte[] key;

    public KeyBundle(SignatureParameters algorithm, ModeParameters mode, byte[] key, byte[] nonce) {
        super(false);
        this.algorithm = algorithm;
        this.mode = mode;
        this.nonce = Arrays2.copyOf(nonce);
        this.key = Arrays2.copyOf(key);
    }

    public static KeyBundle parse(Object obj) throws IOException {
        if (obj instanceof KeyBundle) {
            return (KeyBundle) obj;
        }
        if (obj instanceof DataInputStream) {
            DataInputStream dataInputStream = (DataInputStream) obj;
            // Layout read: big-endian algorithm id, mode id, a 16-byte nonce, then
            // algorithm.keyLength key bytes; with keyLength 32 that is 4 + 4 + 16 + 32 = 56 bytes.
            int algorithmId = dataInputStream.readInt();
            SignatureParameters algorithm = (SignatureParameters) SignatureParameters.byId.get(algorithmId);
            int modeId = dataInputStream.readInt();
            ModeParameters mode = (ModeParameters) ModeParameters.byId.get(modeId);
            byte[] nonce = new byte[16];
            // readFully throws EOFException if the input ends before the nonce or key is complete,
            // so a short record yields no bundle.
            dataInputStream.readFully(nonce);
            byte[] key = new byte[algorithm.keyLength];
            dataInputStream.readFully(key);
            return new KeyBundle(algorithm, mode, key, nonce);
        } else if (obj instanceof byte[]) {
            DataInputStream dataInputStream = null;
            // The finally block closes the wrapper even when the nested parse throws; the
            // recursive call takes the DataInputStream branch.
            try {
                dataInputStream = new DataInputStream(new ByteArrayInputStream((byte[]) obj));
                return parse(dataInputStream);
            } finally {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
        } else if (obj instanceof InputStream) {
            return parse(Ripples.readAll((InputStream) obj));
        } else {
            // Any other input type goes to Logger3.fail; null comes back only if that call returns
            // normally.
            Logger3.fail("cannot parse " + obj);
            return null;
        }
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            // Requires exactly the KeyBundle class, and null compares unequal.
            if (obj != null && KeyBundle.class == obj.getClass()) {
                KeyBundle keyBundle = (KeyBundle) obj;
                if (!this.algorithm.equals(keyBundle.algorithm) || !this.mode.equals(keyBundle.mode) || !Arrays.equals(this.nonce, keyBundle.nonce) || !Arrays.equals(this.key, keyBundle.key)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public byte[] getEncoded() {
        TaggedWrapper writer = new TaggedWrapper(13);
        writer.writeInt(this.algorithm.id);
        writer.writeInt(this.mode.id);
        writer.writeBytes(this.nonce);
        writer.writeBytes(this.key);
        // The writer's underlying stream must be a ByteArrayOutputStream, or this cast fails.
        return ((ByteArrayOutputStream) writer.jjExpr0VecIdx).toByteArray();
    }

    public int hashCode() {
        // This is the usual 31-multiplier combination, ((algorithm * 31 + mode) * 31 +
        // hash(nonce)) * 31 + hash(key), with both arrays hashed by content.
        return Arrays2.hash(this.key) + ((Arrays2.hash(this.nonce) + ((this.mode.hashCode() + (this.algorithm.hashCode() * 31)) * 31)) * 31);
    }
}
