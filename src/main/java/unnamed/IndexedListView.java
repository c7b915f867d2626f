/*
 * Read-only indexed view whose size comes from the source's count. Each getItem call builds a
 * fresh ItemView for that index, with no caching.
 */
package unnamed;

public final class IndexedListView extends IndexedList2 {
   public final CompactFormatInstruction source;

   public IndexedListView(CompactFormatInstruction source) {
      this.source = source;
   }

   @Override
   public final Object getItem(int index) {
      return new ItemView(this, index, 1);
   }

   @Override
   public final int size() {
      return this.source.count;
   }
}
