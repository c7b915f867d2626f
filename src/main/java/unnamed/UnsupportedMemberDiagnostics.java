/*
 * Supplies annotation data on demand. Kind 0 builds a one-item list holding a WARNING-level
 * deprecation that marks the member as not fully supported. Any other kind returns the built-ins'
 * default value.
 */
package unnamed;

import java.util.List;

public final class UnsupportedMemberDiagnostics implements Supplier2 {

   public final int kind;
   public final Diagnostics owner;

   public UnsupportedMemberDiagnostics(Diagnostics owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object compute() {
      switch (kind) {
         default:
            Diagnostics owner = this.owner;
            return owner.context.builtIns.createDefault();
         case 0:
            Diagnostics owner2 = this.owner;
            List elements = ListUtils.listOf(
                  DiagnosticFutures.createDeprecation(owner2.context.builtIns,
                        "This member is not fully supported by Kotlin compiler, so it may be absent or have different signature in next major version",
                        "",
                        "WARNING"));
            // An empty list would map to the shared empty annotations; this one-item list becomes
            // an AnnotationList.
            return elements.isEmpty() ? EmptyValues.ANNOTATIONS : new AnnotationList(0, elements);
      }
   }
}
