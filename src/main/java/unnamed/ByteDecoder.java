/*
 * Turns a byte array into a string, or fails with CharacterCodingException.
 */
package unnamed;

import java.nio.charset.CharacterCodingException;

public interface ByteDecoder {
    String decode(byte[] bytes) throws CharacterCodingException;
}
