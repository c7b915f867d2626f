/*
 * Holds a named, typed local variable together with its final/pinned/nullable markers. It refers
 * to the SSA variables bound to that local, and the first of them is treated as the primary one.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class CodeLocal {
   public String name;
   public ClassNameRef type;
   public boolean isFinal;
   public boolean isPinned;
   public boolean isNullable;
   public Origin origin;
   public List ssaVariables = Collections.EMPTY_LIST;

   /**
    * Only the first attached SSA variable is returned. With an empty list the call goes to
    * Failures.failWith, and the null return is reached only if that call returns normally.
    */
   public final SsaVariable getSsaVariable() {
      if (!ssaVariables.isEmpty()) {
         return (SsaVariable)ssaVariables.get(0);
      } else {
         Failures.failWith("CodeVar without SSA variables attached: ", this);
         return null;
      }
   }

   @Override
   public final String toString() {
      // For example, a final local named count of type int prints as "final int count". A
      // non-final one prints as "int count".
      String prefix = this.isFinal ? "final " : "";
      ClassNameRef varType = this.type;
      String varName = this.name;
      return prefix + varType + " " + varName;
   }
}
