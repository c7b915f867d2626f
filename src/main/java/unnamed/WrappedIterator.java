/*
 * Adapts seven kinds of source to one Iterator; the constructor used fixes mode, and index and
 * item act as that mode's cursor and lookahead. Modes 1 and 2 delegate to sequence-builder
 * iterators over list and set views, and only those two support remove. Every other mode throws
 * UnsupportedOperationException from remove.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

// mode selects which kind of source this iterator walks
public final class WrappedIterator implements Iterator, ReadOnlyMarker {
   public final int mode;
   public final Object source;
   public int index;
   public Object item;

   /**
    * In generator mode 0, index -2 means nothing has been computed yet and -1 means the next value
    * must be computed from the last one. 0 means the sequence has ended, and 1 means item holds a
    * ready value.
    */
   public WrappedIterator(SequenceSpec spec, byte marker) {
      this.mode = 0;
      this.source = spec;
      this.index = -2;
   }

   public void advance() {
      SequenceSpec spec = (SequenceSpec) this.source;
      Object next;
      // The first call takes the value from spec.first's supplier; later calls feed the previous
      // item to spec.second, and a null result ends the sequence.
      if (this.index == -2) {
         next = ((Supplier2) spec.first).get();
      } else {
         next = ((Invokable) spec.second).invoke(this.item);
      }

      this.item = next;
      this.index = next == null ? 0 : 1;
   }

   public WrappedIterator(ObjectSetView set) {
      this.mode = 2;
      this.source = set;
      this.index = -1;
      // The builder block is given this iterator as well as the set, and remove later deletes at
      // index whenever index is not -1.
      this.item = SequenceBuilders.iteratorOf(new SetIterationBlock(set, this, null));
   }

   public WrappedIterator(ObjectListView list) {
      this.mode = 1;
      this.source = list;
      this.index = -1;
      this.item = SequenceBuilders.iteratorOf(new ListIterationBlock(list, this, null));
   }

   /**
    * Filter mode 5 takes exactly one element: a ResolvedKey becomes the ready item, while any
    * other element or an empty source sets index 0 and ends the iteration, with no skipping.
    */
   public void prefetch() {
      Iterator iterator = (Iterator) this.source;
      if (iterator.hasNext()) {
         Object element = iterator.next();
         ReferenceKey key = (ReferenceKey) element;
         if (key instanceof ResolvedKey) {
            this.index = 1;
            this.item = element;
            return;
         }
      }

      this.index = 0;
   }

   public WrappedIterator(FilteredSource filtered) {
      this.mode = 5;
      this.source = ((ElementSource) filtered.source).iterator();
      this.index = -1;
   }

   /**
    * index starts at its default 0 and counts elements consumed from the range's source.
    */
   public WrappedIterator(SubSequence range) {
      this.mode = 4;
      this.source = range;
      this.item = range.source.iterator();
   }

   public WrappedIterator(SequenceSpec spec) {
      this.mode = 6;
      this.source = spec;
      SourceSequence sequence = (SourceSequence) spec.first;
      this.item = new SourceIterator(sequence);
   }

   /**
    * Mode 3 follows links from first: each map value is a pair whose second is the next key, and
    * index counts the keys already returned.
    */
   public WrappedIterator(Object first, Map links) {
      this.mode = 3;
      this.item = first;
      this.source = links;
   }

   @Override
   public final boolean hasNext() {
      switch (this.mode) {
         case 0:
            if (this.index < 0) {
               this.advance();
            }
            return this.index == 1;
         case 1:
            return ((BuilderIterator) this.item).hasNext();
         case 2:
            return ((BuilderIterator) this.item).hasNext();
         case 3:
            // Ends once as many keys have been returned as the map holds, so a cycle in the links
            // stops after size steps.
            return this.index < ((Map) this.source).size();
         case 4: {
            SubSequence range = (SubSequence) this.source;
            Iterator iterator = (Iterator) this.item;
            // Elements before startIndex are consumed and dropped, e.g. start 2 and end 5 skip two
            // elements and then yield at most three.
            while (this.index < range.startIndex && iterator.hasNext()) {
               iterator.next();
               this.index++;
            }
            return this.index < range.endIndex && iterator.hasNext();
         }
         case 5:
            if (this.index == -1) {
               this.prefetch();
            }
            return this.index == 1;
         default:
            return ((Iterator) this.item).hasNext();
      }
   }

   @Override
   public final Object next() {
      Object result = null;
      switch (this.mode) {
         case 0:
            if (this.index < 0) {
               this.advance();
            }

            if (this.index != 0) {
               result = this.item;
               // Resetting to -1 makes the next call compute the following value from this item.
               this.index = -1;
            } else {
               IterationErrors.noSuchElement();
            }
            return result;
         case 1:
            return ((BuilderIterator) this.item).next();
         case 2:
            return ((BuilderIterator) this.item).next();
         case 3:
            if (this.hasNext()) {
               result = this.item;
               ++this.index;
               Object link = ((Map) this.source).get(result);
               if (link == null) {
                  // A missing link means the key no longer finds its entry, which is reported as a
                  // concurrent modification.
                  throw new ConcurrentModificationException("Hash code of an element (" + result
                        + ") has changed after it was added to the persistent set.");
               }
               this.item = ((ObjectPair) link).second;
            } else {
               IterationErrors.noSuchElement();
            }
            return result;
         case 4: {
            SubSequence range = (SubSequence) this.source;
            Iterator iterator = (Iterator) this.item;

            while (this.index < range.startIndex && iterator.hasNext()) {
               iterator.next();
               ++this.index;
            }

            if (this.index < range.endIndex) {
               ++this.index;
               result = iterator.next();
            } else {
               IterationErrors.noSuchElement();
            }
            return result;
         }
         case 5:
            if (this.index == -1) {
               this.prefetch();
            }

            if (this.index != 0) {
               result = this.item;
               // Clearing item drops the reference to the returned element, and index -1 lets the
               // next call prefetch again.
               this.item = null;
               this.index = -1;
            } else {
               IterationErrors.noSuchElement();
            }
            return result;
         default: {
            IndexedTransform transform = (IndexedTransform) ((SequenceSpec) this.source).second;
            int position = this.index;
            this.index = position + 1;
            // index goes negative only after counting past Integer.MAX_VALUE, which is reported
            // instead of passing a negative position to the transform.
            if (position < 0) {
               ArraysKt2.throwIndexOverflow();
               throw null;
            }
            return transform.apply(position, ((Iterator) this.item).next());
         }
      }
   }

   @Override
   public final void remove() {
      switch (this.mode) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         case 1:
            // A second remove, or a remove before index is set, does nothing, because index is
            // then -1.
            if (this.index != -1) {
               ((ObjectListView) this.source).store.removeAt(this.index);
               this.index = -1;
            }
            break;
         case 2:
            if (this.index != -1) {
               ((ObjectSetView) this.source).store.removeElementAt(this.index);
               this.index = -1;
            }
            break;
         case 3:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         case 4:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         case 5:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }

   }
}
