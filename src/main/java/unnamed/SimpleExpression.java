/*
 * Represents a prefix, postfix, cast-like or method-reference expression around one inner node and
 * prints it as source text. Each constructor stores a kind code that selects the layout in
 * writeTo, and the value passed to the superclass is derived from the operator.
 */
package unnamed;

import java.io.StringWriter;

public final class SimpleExpression extends Expression {
   public final Object operand;
   public final int kind;
   /**
    * The superclass value follows the operator: 3 gives 10, 4 gives 36, 5 gives 6, and anything
    * else gives 9.
    */
   public SimpleExpression(String result, Node expr, int operator) {
      super(
      switch (operator) {
         case 3 -> 10;
         case 4 -> 36;
         case 5 -> 6;
         default -> 9;
      }, expr);
      kind = operator;
      operand = result;
   }

   public SimpleExpression(Node expr, String operand, int operator) {
      // Operator 2 gives 30, and any other operator gives 22.
      super(operator == 2?30:22, expr);
      this.kind = operator;
      this.operand = operand;
   }

   public SimpleExpression(Node methodName, Node operator) {
      super(5, operator);
      // Kind 6 marks a method reference whose operand is a Node rather than a String.
      kind = 6;
      operand = methodName;
   }

   @Override
   public String getName() {
      // Only the method-reference kind takes its name from the referenced node.
      switch (kind) {
         case 6:
            return ((Node)operand).getName();
         default:
            return super.getName();
      }
   }

   @Override
   public final void writeTo(StringWriter writer) {
      int operator = kind;
      Object methodName = operand;
      Node methodReference = inner;
      // Kinds 0 to 5 print the operand string before or after the inner node, with 1 and 2
      // wrapping the node in parentheses, e.g. kind 1 prints "(x)" followed by the operand.
      switch (operator) {
         case 0:
            writer.write((String)methodName);
            writer.write(" ");
            methodReference.print(writer);
            break;
         case 1:
            writer.write("(");
            methodReference.print(writer);
            writer.write(")");
            writer.write((String)methodName);
            break;
         case 2:
            writer.write("(");
            methodReference.print(writer);
            writer.write(")");
            writer.write((String)methodName);
            break;
         case 3:
            methodReference.print(writer);
            writer.write((String)methodName);
            break;
         case 4:
            writer.write((String)methodName);
            writer.write("(");
            methodReference.print(writer);
            writer.write(")");
            break;
         case 5:
            writer.write((String)methodName);
            methodReference.print(writer);
            break;
         // Any other kind prints the inner node, "::", then the operand node.
         default:
            methodReference.print(writer);
            writer.write("::");
            ((Node)methodName).print(writer);
      }
   }
}
