/*
 * Decodes the bytes held by the parser's slot into a string and stores it back on the parser as a
 * QuotedString. Any IOException is wrapped in an unchecked exception.
 */
package unnamed;

import java.io.IOException;

public final class TextDecodeTask extends AbstractSlot {
    public final TextParser parser;

    public TextDecodeTask(TextParser parser) {
        super(0);
        this.parser = parser;
    }

    @Override
    public final byte[] getBytes() {
        return bytes;
    }

    @Override
    public final void decode() {
        String result = null;
        try {
            // The decoder may throw IOException without declaring it.
            if (false) {
                throw (IOException) null;
            }
            // Reads from the parser's slot rather than from this task's own bytes.
            byte[] data = this.parser.slot.bytes;
            ByteInput input = new ByteInput(0);
            input.data = data;
            result = TextParser.decodeString(input);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // An empty result maps to the shared QuotedString.EMPTY instead of a new instance.
        this.parser.result = result.length() == 0 ? QuotedString.EMPTY : new QuotedString(result);
    }
}
