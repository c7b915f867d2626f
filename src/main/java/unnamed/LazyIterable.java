/*
 * Produces a new LazyIterator on each iterator() call from the owner's buffer holder, the stored
 * count and the selector's first mapper, so one instance can be iterated more than once.
 */
package unnamed;

import java.util.Iterator;

public final class LazyIterable implements Iterable {
   public final LazyOwner owner;
   public final Selector source;
   public final int index;
   public final int count;
   public final Iterator sourceIterator;
   public final boolean reversed;

   public LazyIterable(LazyOwner owner, Selector source, int index, int count, SourceIterator sourceIterator, boolean reversed) {
      this.owner = owner;
      this.source = source;
      this.index = index;
      this.count = count;
      this.sourceIterator = sourceIterator;
      this.reversed = reversed;
   }

   @Override
   public final Iterator iterator() {
      IntMapper mapper = this.source.getFirst();
      BufferHolder2 holder = this.owner.holder;
      int index = this.index;
      // Index zero takes the shared empty cursor; any other index gets an IndexCursor over the
      // holder.
      Cursor cursor = index == 0 ? Cursor.EMPTY_CURSOR : new IndexCursor(holder, index);
      return new LazyIterator(this, holder.buffer, this.count, cursor, mapper);
   }
}
