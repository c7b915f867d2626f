/*
 * Expression node that renders an assignment to a member: the target is written after a dot, or
 * inside brackets when bracketed is set, then " = " and the value.
 */
package unnamed;

import java.io.StringWriter;

public final class AssignmentNode extends Expression {
   public final boolean bracketed;
   public final Expression target;
   public final Expression value;

   public AssignmentNode(Expression target, Expression value, boolean bracketed) {
      super(37);
      this.target = target;
      this.value = value;
      this.bracketed = bracketed;
   }

   @Override
   public final void write(StringWriter w) {
      boolean bracketed = this.bracketed;
      Expression target = this.target;
      // With bracketed set and a target rendering as x, the output starts "[x] = "; otherwise it
      // starts ".x = ".
      if (bracketed) {
         w.write("[");
         target.render(w);
         w.write("]");
      } else {
         w.write(".");
         target.render(w);
      }

      w.write(" = ");
      this.value.render(w);
   }
}
