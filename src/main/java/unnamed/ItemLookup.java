/*
 * A Function that maps an ItemSource to the entry at a fixed index in its store. It returns null
 * when no entry exists or, with visibleOnly set, when the entry reports isNull.
 */
package unnamed;

import java.util.function.Function;

public final class ItemLookup implements Function {
   public final int index;
   public final boolean visibleOnly;

   public ItemLookup(int index, boolean visibleOnly) {
      this.index = index;
      this.visibleOnly = visibleOnly;
   }

   @Override
   public final Object apply(Object object) {
      ResourceEntry2 value = ((ItemSource)object).store.getEntry(this.index);
      return value == null || this.visibleOnly && value.isNull() ? null : value;
   }
}
