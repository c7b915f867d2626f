/*
 * Expression holding text that is written as is, except for kind 0, which writes an "fp " prefix
 * and skips a null text; asString returns the raw text only for kind 1.
 */
package unnamed;

import java.io.StringWriter;

public final class TextNode2 extends Expression {
   public final int kind;
   public final String text;

   public TextNode2(String text, int kind, byte ignored) {
      super(kind == 1 ? 3 : 33);
      this.kind = kind;
      this.text = text;
   }

   /**
    * This form always sets kind 1, whatever kind is passed, so asString returns the text.
    */
   public TextNode2(String text, int kind) {
      super(19);
      this.kind = 1;
      this.text = text;
   }

   @Override
   public String asString() {
      switch (this.kind) {
         case 1:
            return this.text;
         default:
            return super.asString();
      }
   }

   @Override
   public final void write(StringWriter w) {
      int kindCode = this.kind;
      String content = this.text;
      switch (kindCode) {
         case 0:
            w.write("fp ");
            if (content != null) {
               w.write(content);
            }
            break;
         default:
            w.write(content);
      }
   }
}
