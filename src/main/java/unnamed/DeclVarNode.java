/*
 * Declaration node holding declared variables; it reports the DECL_VAR kind and prints as
 * "DECL_VAR: " plus the entries joined by ", ".
 */
package unnamed;

import java.util.ArrayList;

public final class DeclVarNode implements Removal {
    public final ArrayList vars = new ArrayList();

    @Override // unnamed.Removal
    public final NodeKind getKind() {
        return EmptyAnnotations.DECL_VAR;
    }

    @Override
    public final String toString() {
        return "DECL_VAR: ".concat(Joiner.join(this.vars, ", "));
    }
}
