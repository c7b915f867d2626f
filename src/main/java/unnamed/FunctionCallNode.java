/*
 * Holds a callee expression and its argument list and prints them as call syntax.
 */
package unnamed;

import java.io.StringWriter;
import java.util.ArrayList;

public final class FunctionCallNode extends ListNode2 {
   public final Expression expression;

   public FunctionCallNode(Expression expression, ArrayList arguments) {
      super(21, arguments);
      this.expression = expression;
   }

   @Override
   public final void writeTo(StringWriter writer) {
      this.expression.print(writer);
      writer.write("(");
      // Arguments a and b print as f(a, b), and an empty list gives f().
      String joined = String.join(", ", Checks.toStrings(this.items));
      writer.write(joined);
      writer.write(")");
   }
}
