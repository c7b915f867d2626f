/*
 * Parses a hexadecimal integer token into a 32-bit value, which getIntValue, getLongValue,
 * getNumber and writeTo all use. The token's encoded size is fixed at four bytes.
 */
package unnamed;

import java.io.IOException;

public final class HexIntLiteral extends NumericValue {

  public int value = 0;

  @Override
  public final void parseToken(InstructionReader reader) {
    reader.skipWhitespace();
    int savedPos = reader.position;
    try {
      this.value = (int) MiscUtils2.parseHex(reader.readToken());
    } catch (NumberFormatException e) {
      // The reader is rewound to the token start, so the reported error points at the bad token
      // rather than past it.
      reader.position = savedPos;
      ErrorReporter.report("Invalid hex integer", reader);
    }
  }

  @Override
  public final TokenType getType() {
    return TokenType.HEX_INTEGER;
  }

  @Override
  public final Number getNumber() {
    return (Number) this.value;
  }

  @Override
  public final int getIntValue() {
    return this.value;
  }

  /**
   * The long is zero-extended rather than sign-extended. For example, a value of -1 (0xFFFFFFFF)
   * yields 4294967295.
   */
  @Override
  public final long getLongValue() {
    long ret = (long) this.value;
    return ret & 0xFFFFFFFFL;
  }

  @Override
  public final void writeTo(CodeWriter writer) throws IOException {
    writer.writeInt(this.value);
  }

  @Override
  public final int getSize() {
    return 4;
  }
}
