/*
 * A live view of the backing list from offset up to, but not including, end, where end is an
 * absolute backing index that moves as the view grows or shrinks. Each operation shifts view
 * indices by offset and reads or writes the backing list directly, so changes show through both
 * ways. The checked field only picks which checker validates indices and which iterator flag is
 * used; otherwise both branches act the same. end is updated only by the view's own methods, so
 * the view assumes the backing list changes only through it.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class SubListView implements List, IndexedView {
   /**
    * 0 selects IndexChecks and iterator flag 0; any other value selects RangeChecks and flag 1.
    */
   public final int checked;
   public final List backing;
   public final int offset;
   /**
    * An exclusive index into backing, not a length. size() is end - offset, so offset 2 and end 5
    * give a three-element view over backing[2..4].
    */
   public int end;

   public SubListView(List backing, int offset, int end, int checked) {
      this.checked = checked;
      this.backing = backing;
      this.offset = offset;
      this.end = end;
   }

   @Override
   public final boolean add(Object element) {
      int checked = this.checked;
      List backing = this.backing;
      switch (checked) {
      case 0:
         backing.add(this.end++, element);
         return true;
      default:
         backing.add(this.end++, element);
         return true;
      }
   }

   @Override
   public final void add(int index, Object element) {
      int checked = this.checked;
      int offset = this.offset;
      List backing = this.backing;
      switch (checked) {
      case 0:
         backing.add(index + offset, element);
         this.end++;
         return;
      default:
         backing.add(index + offset, element);
         this.end++;
         return;
      }
   }

   @Override
   public final boolean addAll(Collection elements) {
      int checked = this.checked;
      List backing = this.backing;
      switch (checked) {
      case 0: {
         backing.addAll(this.end, elements);
         int end = this.end;
         this.end = elements.size() + end;
         return elements.size() > 0;
      }
      default: {
         backing.addAll(this.end, elements);
         int size = elements.size();
         this.end += size;
         return size > 0;
      }
      }
   }

   @Override
   public final boolean addAll(int index, Collection elements) {
      int checked = this.checked;
      int offset = this.offset;
      List backing = this.backing;
      switch (checked) {
      case 0: {
         backing.addAll(index + offset, elements);
         int end = this.end;
         this.end = elements.size() + end;
         return elements.size() > 0;
      }
      default: {
         backing.addAll(index + offset, elements);
         int size = elements.size();
         this.end += size;
         return size > 0;
      }
      }
   }

   @Override
   public final void clear() {
      int checked = this.checked;
      List backing = this.backing;
      int offset = this.offset;
      int index;
      switch (checked) {
      case 0:
         // Removes from the last element back to offset so that no removal shifts an index still
         // to be removed. Afterwards end equals offset and the view is empty.
         index = this.end - 1;
         if (offset <= index) {
            while (true) {
               backing.remove(index);
               if (index == offset) {
                  break;
               }

               --index;
            }
         }

         this.end = offset;
         return;
      default:
         index = this.end - 1;
         if (offset <= index) {
            while (true) {
               backing.remove(index);
               if (index == offset) {
                  break;
               }

               --index;
            }
         }

         this.end = offset;
         return;
      }
   }

   @Override
   public final boolean contains(Object element) {
      int checked = this.checked;
      List backing = this.backing;
      int offset = this.offset;
      int end = this.end;
      switch (checked) {
      case 0:
         // Scans only backing positions offset to end - 1, comparing with Objects2.equal.
         for (int index = offset; index < end; ++index) {
            if (Objects2.equal(backing.get(index), element)) {
               return true;
            }
         }

         return false;
      default:
         for (int index = offset; index < end; ++index) {
            if (Objects2.equal(backing.get(index), element)) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final boolean containsAll(Collection elements) {
      int checked = this.checked;
      switch (checked) {
      case 0:
         for (Object element : elements) {
            if (!this.contains(element)) {
               return false;
            }
         }

         return true;
      default:
         for (Object element : elements) {
            if (!this.contains(element)) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public final Object get(int index) {
      int checked = this.checked;
      int offset = this.offset;
      List backing = this.backing;
      switch (checked) {
      case 0:
         // Checked against this view, then shifted by offset, so index 1 in a view at offset 2
         // reads backing[3].
         IndexChecks.checkIndex(index, this);
         return backing.get(index + offset);
      default:
         RangeChecks.checkIndex(index, this);
         return backing.get(index + offset);
      }
   }

   @Override
   public final int indexOf(Object element) {
      int checked = this.checked;
      List backing = this.backing;
      int offset = this.offset;
      int end = this.end;
      switch (checked) {
      case 0:
         for (int index = offset; index < end; ++index) {
            if (Objects2.equal(backing.get(index), element)) {
               // Returns the position within the view: a match at backing index 4 with offset 2
               // gives 2.
               return index - offset;
            }
         }

         return -1;
      default:
         for (int index = offset; index < end; ++index) {
            if (Objects2.equal(backing.get(index), element)) {
               return index - offset;
            }
         }

         return -1;
      }
   }

   @Override
   public final boolean isEmpty() {
      switch (this.checked) {
      case 0:
         return this.end == this.offset;
      default:
         return this.end == this.offset;
      }
   }

   @Override
   public final Iterator iterator() {
      switch (this.checked) {
      case 0:
         return new ListIter(this, 0, 0);
      default:
         return new ListIter(this, 0, 1);
      }
   }

   @Override
   public final int lastIndexOf(Object element) {
      int checked = this.checked;
      List backing = this.backing;
      int offset = this.offset;
      int index;
      switch (checked) {
      case 0:
         // Walks backward from end - 1 and stops at offset, returning -1 if nothing matches; an
         // empty view skips the loop.
         index = this.end - 1;
         if (offset <= index) {
            while (!Objects2.equal(backing.get(index), element)) {
               if (index == offset) {
                  return -1;
               }

               --index;
            }

            return index - offset;
         }

         return -1;
      default:
         index = this.end - 1;
         if (offset <= index) {
            while (!Objects2.equal(backing.get(index), element)) {
               if (index == offset) {
                  return -1;
               }

               --index;
            }

            return index - offset;
         }

         return -1;
      }
   }

   @Override
   public final ListIterator listIterator() {
      switch (this.checked) {
      case 0:
         return new ListIter(this, 0, 0);
      default:
         return new ListIter(this, 0, 1);
      }
   }

   @Override
   public final ListIterator listIterator(int index) {
      switch (this.checked) {
      case 0:
         return new ListIter(this, index, 0);
      default:
         return new ListIter(this, index, 1);
      }
   }

   @Override
   public final boolean remove(Object element) {
      int checked = this.checked;
      int offset = this.offset;
      List backing = this.backing;
      int end = this.end;
      switch (checked) {
      case 0:
         // Removes only the first match and shrinks end by one. The loop bound is the end read
         // before removal, which holds because the method returns right after removing.
         for (int index = offset; index < end; ++index) {
            if (Objects2.equal(backing.get(index), element)) {
               backing.remove(index);
               --this.end;
               return true;
            }
         }

         return false;
      default:
         for (int index = offset; index < end; ++index) {
            if (Objects2.equal(backing.get(index), element)) {
               backing.remove(index);
               --this.end;
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final Object remove(int index) {
      int checked = this.checked;
      int offset = this.offset;
      List backing = this.backing;
      Object removed;
      switch (checked) {
      case 0:
         IndexChecks.checkIndex(index, this);
         removed = backing.remove(index + offset);
         --this.end;
         return removed;
      default:
         RangeChecks.checkIndex(index, this);
         removed = backing.remove(index + offset);
         --this.end;
         return removed;
      }
   }

   @Override
   public final boolean removeAll(Collection elements) {
      int checked = this.checked;
      // Calls remove(Object) once per argument element and reports whether end moved.
      int end = this.end;
      switch (checked) {
      case 0:
         for (Object element : elements) {
            this.remove(element);
         }

         return end != this.end;
      default:
         for (Object element : elements) {
            this.remove(element);
         }

         return end != this.end;
      }
   }

   @Override
   public final boolean retainAll(Collection elements) {
      int checked = this.checked;
      int offset = this.offset;
      List backing = this.backing;
      int end = this.end;
      // Walks backward from end - 1 so that a removal does not shift positions still to be
      // visited; each removal lowers end.
      int index = end - 1;
      switch (checked) {
      case 0:
         if (offset <= index) {
            while (true) {
               if (!elements.contains(backing.get(index))) {
                  backing.remove(index);
                  --this.end;
               }

               if (index == offset) {
                  break;
               }

               --index;
            }
         }

         return end != this.end;
      default:
         if (offset <= index) {
            while (true) {
               if (!elements.contains(backing.get(index))) {
                  backing.remove(index);
                  --this.end;
               }

               if (index == offset) {
                  break;
               }

               --index;
            }
         }

         return end != this.end;
      }
   }

   @Override
   public final Object set(int index, Object element) {
      int checked = this.checked;
      int offset = this.offset;
      List backing = this.backing;
      switch (checked) {
      case 0:
         IndexChecks.checkIndex(index, this);
         return backing.set(index + offset, element);
      default:
         RangeChecks.checkIndex(index, this);
         return backing.set(index + offset, element);
      }
   }

   @Override
   public final int size() {
      int end;
      int offset;
      switch (this.checked) {
      case 0:
         end = this.end;
         offset = this.offset;
         break;
      default:
         end = this.end;
         offset = this.offset;
         break;
      }

      return end - offset;
   }

   @Override
   public final List subList(int fromIndex, int toIndex) {
      switch (this.checked) {
      case 0:
         IndexChecks.checkRange(this, fromIndex, toIndex);
         return new SubListView(this, fromIndex, toIndex, 0);
      default:
         RangeChecks.checkRange(this, fromIndex, toIndex);
         return new SubListView(this, fromIndex, toIndex, 1);
      }
   }

   @Override
   public final Object[] toArray() {
      switch (this.checked) {
      case 0:
         return ValueUtils.toObjectArray(this);
      default:
         return ValueUtils.toObjectArray(this);
      }
   }

   @Override
   public final Object[] toArray(Object[] array) {
      switch (this.checked) {
      case 0:
         return ValueUtils.toTypedArray(this, array);
      default:
         return ValueUtils.toTypedArray(this, array);
      }
   }
}
