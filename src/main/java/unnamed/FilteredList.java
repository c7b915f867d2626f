/*
 * Wraps a list with a ConverterHolder built from 28 and the handler, which is also kept as a
 * field.
 */
package unnamed;

import java.util.List;

public final class FilteredList extends ListWrapper {
   public final ValueType handler;

   public FilteredList(List list, ValueType handler) {
      super(list, new ConverterHolder(28, handler));
      this.handler = handler;
   }
}
