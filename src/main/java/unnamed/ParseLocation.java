/*
 * Records a position in one of two forms. Kind 0 is built from an ELF symbol table section: offset
 * holds the entry size, line the table's file offset, column the symbol count and message a string
 * table lookup. Kind 1 holds a byte offset into a buffer. When first printed, it counts line and
 * column up to that offset and replaces message with a caret snippet.
 */
package unnamed;

public final class ParseLocation {

   public final int kind;

   /**
    * For kind 1 this is a byte offset into the buffer; for kind 0 it is the size of one symbol
    * entry.
    */
   public final int offset;

   public Object source;

   public int line = -1;

   public int column = -1;

   public Object message;

   /** For a symbol table, line holds the table's file offset and column the symbol count. */
   public ParseLocation(ElfFile2 ea, Cursor2 symSec) {
      kind = 0;
      source = ea;
      try {
         SectionList sections = ea.getSections();
         int strSecIdx;
         // Kind 0 reads the 32-bit section header layout, where the linked section index is at
         // byte 24. Other kinds use the 64-bit layout, where it is at byte 40.
         switch (symSec.kind) {
            case 0:
               strSecIdx = symSec.buffer.readInt(symSec.headerOffset + 24);
               break;
            default:
               strSecIdx = symSec.buffer.readInt(symSec.headerOffset + 40);
               break;
         }
         Cursor2 strSec = (Cursor2) sections.get(strSecIdx);
         message = new StringTableLookup(ea, strSec);
      } catch (IndexOutOfBoundsException e) {
         throw new RequiredFieldsException("String table section index is invalid");
      }
      int tabOff = symSec.getOffset();
      line = tabOff;
      // The entry size is at byte 36 or byte 56. For example, a 480-byte table of 24-byte entries
      // gives 20 symbols.
      switch (symSec.kind) {
         case 0:
            offset = symSec.buffer.readInt(symSec.headerOffset + 36);
            break;
         default:
            offset = symSec.buffer.readLongAsInt(symSec.headerOffset + 56);
            break;
      }
      int len = symSec.getSize();
      int numSyms = len / offset;
      column = numSyms;
      if (tabOff + numSyms * offset > ea.bytes.length) {
         throw new RequiredFieldsException("Symbol table extends past end of file");
      }
   }

   public String formatCaret(ByteBufferStream bb) {
      int off = offset;
      if (off >= bb.position) {
         return "EOF";
      }

      int lineStart = off;
      StringBuilder sb = new StringBuilder("\n");
      // Walks back to the previous newline or to byte 0, then steps past the newline so that
      // lineStart is the first byte of the line.
      while (bb.byteAt(lineStart) != '\n' && lineStart != 0) {
         lineStart--;
      }
      if (bb.byteAt(lineStart) == '\n') {
         lineStart++;
      }

      int lineStartCol = off - lineStart;
      // Keeps at most 38 bytes to the left of the caret. For an offset 50 bytes into a line, the
      // window starts at column 12.
      if (lineStartCol > 38) {
         lineStart = off - 38;
      }
      int lineEnd = -1;
      int size = bb.position;
      if (size - off > 1) {
         lineEnd = bb.indexOf((byte) '\n', lineStart);
      }
      // When no newline was searched for or found, the line end falls back to the end of the data.
      // The next step then caps it at 38 bytes past the caret.
      if (lineEnd < 0) {
         lineEnd = off;
         if (off == 0) {
            lineEnd = lineStart;
         }
         lineEnd = lineEnd + size - off;
      }
      int end = lineEnd - off;
      if (end > 38) {
         lineEnd = off + 38;
      }

      // Bytes are shown as Latin-1 characters, and the padding spaces that follow place the caret
      // under the offset.
      for (int k = lineStart; k < lineEnd; k++) {
         sb.append((char) (bb.byteAt(k) & 255));
      }
      sb.append('\n');
      while (lineStart < off) {
         sb.append(' ');
         lineStart++;
      }
      sb.append('^');
      return sb.toString();
   }

   public void resolveLineColumn() {
      ByteBufferStream ta = (ByteBufferStream) this.source;
      if (ta == null) {
         return;
      }
      // Clearing source here makes every later call return at once, so the count runs only once.
      this.source = null;

      line = 1;
      column = 1;
      try {
         int off = offset;
         int fileSize = ta.position;
         // Counts a 1-based line and column over the bytes before the offset, clamped to the data
         // length.
         int end = Math.min(off, fileSize);
         for (int i = 0; i < end; i++) {
            int b = ta.byteAt(i);
            if (b == '\n') {
               line++;
               column = 1;
            } else {
               column++;
            }
         }
         message = formatCaret(ta);
      } catch (Throwable err) {
         message = err.getMessage();
      }
      source = null;
   }

   public ParseLocation(ByteBufferStream ta, int offset) {
      this.kind = 1;
      this.source = ta;
      this.offset = offset;
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 1:
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            // Only the first call does any work; the second call finds source already cleared. The
            // output looks like "[ line=3 column=5]" followed by the snippet.
            this.resolveLineColumn();
            int line = this.line;
            if (line == -1) {
               sb.append("--");
            } else {
               sb.append(" line=");
               sb.append(line);
            }
            this.resolveLineColumn();
            int column = this.column;
            if (column == -1) {
               sb.append("--");
            } else {
               sb.append(" column=");
               sb.append(column);
            }
            sb.append(']');
            String message = (String) this.message;
            if (message != null) {
               sb.append(' ');
               sb.append(message);
            }
            return sb.toString();
         default:
            return super.toString();
      }
   }
}
