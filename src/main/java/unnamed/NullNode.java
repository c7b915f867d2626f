/*
 * The null literal token: one shared instance typed NULL with no value, written as "null" and
 * printed as NullValue. All instances are equal to each other and share hash 30.
 */
package unnamed;

import java.io.IOException;

public final class NullNode extends TokenNode {
   public static final NullNode INSTANCE = new NullNode();

   public NullNode() {
      // Passes no value and the NULL token type to the base node.
      super(null, TokenType.NULL);
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return other != null && NullNode.class == other.getClass();
      }
   }

   public int hashCode() {
      return 30;
   }

   @Override
   public void write(CodeWriter out) throws IOException {
      out.writeToken("null", 0, 4);
   }

   public void visit(NodeVisitor visitor) {
      // nothing to visit; only the visitor's type is checked
      TreeVisitor treeVisitor = (TreeVisitor) visitor;
   }

   public TokenType getType() {
      return TokenType.NULL;
   }

   public String toString() {
      return "NullValue";
   }
}
