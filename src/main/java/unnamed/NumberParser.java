/*
 * Parses a numeric literal at the reader's position by choosing a NumericValue subtype from its
 * text, then hands both reading and later output to that value. readNumber must run before accept
 * for the parsed type to be used; until then accept forwards to the initial HexIntLiteral.
 */
package unnamed;

import java.io.IOException;

public final class NumberParser extends NumberBase {
   public NumericValue delegate = new HexIntLiteral();

   @Override
   public final void readNumber(Opcode opcode, InstructionReader reader) throws IOException {
      reader.skipWhitespace();
      reader.skipWhitespace();
      int numberOffset = reader.position;
      ByteBufferStream buffer = (ByteBufferStream) reader.buffer;
      byte first = buffer.byteAt(numberOffset);
      // skip a leading '-' or '+'
      if (first == 45 || first == 43) {
         ++numberOffset;
         first = buffer.byteAt(numberOffset);
      }

      NumericValue value;
      // "0x" prefix: the type is chosen by the last character
      if (first == 48 && buffer.byteAt(numberOffset + 1) == 120) {
         byte last = buffer.byteAt(reader.endOffset() - 1);
         if (last == 116) {
            value = new TimeLiteral();
         } else if (last != 83 && last != 115) {
            if (last == 76) {
               value = new LongLiteral();
            } else {
               value = new HexIntLiteral();
            }
         } else {
            value = new ShortLiteral();
         }
      } else if (reader.matchesAt(numberOffset, new byte[]{})) {
         if (buffer.byteAt(8 + numberOffset) == 102) {
            value = new FloatLiteral();
         } else {
            value = new SmaliDoubleValue();
         }
      } else if (reader.matchesAt(numberOffset, new byte[]{})) {
         if (buffer.byteAt(3 + numberOffset) == 102) {
            value = new FloatLiteral();
         } else {
            value = new SmaliDoubleValue();
         }
      } else {
         // Text that does not start with a digit is reported, and the delegate keeps its previous
         // value.
         if (first > 57 || first < 48) {
            ErrorReporter.report("Unrecognized number format", reader);
            return;
         }
         // A trailing 'f' gives FloatLiteral; anything else gives SmaliDoubleValue.
         if (buffer.byteAt(reader.endOffset() - 1) == 102) {
            value = new FloatLiteral();
         } else {
            value = new SmaliDoubleValue();
         }
      }

      this.delegate = value;
      // setParent runs before read, so the value is linked to this parser while it reads.
      value.setParent(this);
      value.read(reader);
   }

   @Override
   public final void accept(CodeWriter visitor) throws IOException {
      this.delegate.accept(visitor);
   }
}
