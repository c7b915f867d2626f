/*
 * Operand holding one parsed value whose kind is picked by looking ahead in the input. It encodes
 * that value with CodeWriter.writeValue and reports a TokenType based on the value's runtime
 * class.
 */
package unnamed;

import java.io.IOException;

public class ValueOperand extends OperandBase {

    public ItemParent value;

    @Override
    public void encodeTo(CodeWriter out) throws IOException {
        out.writeValue(getValue());
    }

    @Override
    public void readFrom(InstructionReader in) throws ParseFailureException {
        // Checks run in order: a leading quote wins, then a ':' found by indexOfChar, then a '(',
        // so a ':' takes precedence over '('.
        if (in.peekChar() == '"') {
            value = QuotedString.parse(in);
        } else if (in.indexOfChar(':') >= 0) {
            value = MappingEntry.parse(in);
        } else if (in.indexOfChar('(') >= 0) {
            value = MethodRef2.parse(in);
        } else {
            // Anything else falls back to a parameter reference.
            value = ParameterRef.parse(in);
        }
    }

    @Override
    public TokenType getType() {
        var value = getValue();
        if (value instanceof QuotedString) {
            return TokenType.STRING;
        }
        if (value instanceof ParameterRef) {
            return TokenType.PARAMETER;
        }
        if (value instanceof MethodRef2) {
            return TokenType.METHOD;
        }
        if (value instanceof MappingEntry) {
            return TokenType.MAPPING;
        }
        // readFrom never produces a KeyPair2, so this case applies only when value is assigned
        // directly or getValue is overridden.
        if (value instanceof KeyPair2) {
            return TokenType.PAIR;
        }
        // A null value or any unlisted type yields null.
        return null;
    }

    public ItemParent getValue() {
        return value;
    }
}
