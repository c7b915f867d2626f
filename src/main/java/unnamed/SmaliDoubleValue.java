/*
 * Numeric node holding a double: readFrom parses one token with Double.parseDouble, and the int
 * and long getters truncate toward zero through long.
 */
package unnamed;

import java.io.IOException;

public final class SmaliDoubleValue extends NumericValue {

    public double value = 0;

    @Override
    public final void readFrom(InstructionReader reader) {
        reader.skipSeparator();
        int start = reader.position;
        try {
            this.value = Double.parseDouble(reader.readToken());
        } catch (NumberFormatException exception) {
            // On a bad token the reader is rewound to the token's start before reporting, and
            // value keeps its previous content, 0 if never set.
            reader.position = start;
            ErrorReporter.report(exception.getMessage(), reader);
        }
    }

    @Override
    public final TokenType getType() {
        return TokenType.DOUBLE;
    }

    @Override
    public final Number getNumber() {
        return this.value;
    }

    @Override
    public final int getByteSize() {
        return 8;
    }

    @Override
    public final int getIntValue() {
        // Narrowing goes through long, so large values wrap: 5.0E9 becomes 5000000000L and then
        // the int 705032704.
        return (int) Double.valueOf(this.value).longValue();
    }

    @Override
    public final long getLongValue() {
        return Double.valueOf(this.value).longValue();
    }

    @Override
    public final void writeTo(CodeWriter writer) throws IOException {
        writer.writeText(Double.toString(this.value));
    }
}
