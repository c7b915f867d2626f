/*
 * Node with a level, a label and an initially empty child list; the constructor rejects a null
 * label and walks every registered NodeExtension, failing on a null one.
 */
package unnamed;

import java.util.ArrayList;

public final class NamedNode {
   public int level;
   public final String label;
   public final ArrayList children;
   public ReturnType head;
   public ReturnType tail;

   public NamedNode(int level, String label) {
      label.getClass();
      this.level = level;
      this.label = label;
      this.children = new ArrayList(0);
      Iterable extensions = NodeExtensions.all();
      new ArrayList<>();
      for (NodeExtension extension : (Iterable<NodeExtension>)extensions) {
         extension.getClass();
      }
   }
}
