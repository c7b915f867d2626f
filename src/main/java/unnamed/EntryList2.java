/*
 * Keeps a growable, duplicate-free array of non-null Node items that is read by index and sorted
 * lazily by Node.ORDER. The iterated flag records whether the current contents are known to be
 * sorted. add clears the flag, and iterator sorts only when the flag is clear and then sets it.
 * getCount reports size rather than the array length, so unused trailing slots are never counted.
 */
package unnamed;

import java.util.Iterator;

public class EntryList2 implements IndexedSource, Iterable
{
   public Node[] items;
   public int size;
   public boolean iterated;

   public void add(Node item)
   {
      if( item == null )
         return;
      // Duplicates are found with equals over the whole array, so each add costs a linear scan.
      if( contains(item) )
         return;

      int oldlength = size;

      // The first add grows the array by one slot and later growth adds three, so capacities run
      // 1, 4, 7.
      int increase = 1;
      if( oldlength != 0 )
         increase = 3;
      int remaining = (items != null) ? (items.length - oldlength) : 0;
      if( remaining < increase )
      {
         Node[] new_items = new Node[oldlength + increase];
         if( (items != null) && (size != 0) )
         {
            boolean old = iterated;
            iterated = true;

            System.arraycopy(items, 0, new_items, 0, size);

            items = new_items;

            iterated = old;
         }
         else
         {
            items = new_items;
         }
      }

      this.items[size] = item;
      size++;
      this.iterated = false;
   }

   public void addAll(Iterator sharedEnumerator)
   {
      while( sharedEnumerator.hasNext() )
         add((Node)sharedEnumerator.next());
   }

   public Node getElement(int index)
   {
      Node[] items = this.items;
      return items != null ? items[index] : null;
   }

   public boolean contains(Object value)
   {
      if (value == null)
         return false;

      Node[] items = this.items;
      if (items == null)
         return false;

      // Scans every slot, including unused trailing nulls, where value.equals(null) yields false.
      for (Node root : items)
      {
         if (value.equals(root))
            return true;
      }
      return false;
   }

   @Override
   public Object get(int index)
   {
      return getElement(index);
   }

   /**
    * Returns the number of stored items
    * @return The number of stored items
    */
   @Override
   public int getCount()
   {
      return size;
   }

   /**
    * Returns <tt>true</tt> if this list is empty
    * @return <tt>true</tt> if this list is empty
    */
   public boolean isEmpty()
   {
      return this.getCount() == 0;
   }

   /**
    * Returns an <see cref="java.util.Iterator"/> for the stored items, sorting them first
    * @return An <see cref="java.util.Iterator"/> for the stored items
    */
   @Override
   public Iterator iterator()
   {
      Node[] items = this.items;
      boolean sorted = this.iterated;
      if (!sorted && items != null)
      {
         int count = this.size;
         if (count >= 2)
         {
            // Sorts only the first count slots, which keeps unused null slots away from the
            // comparator.
            new ArraySorter(items, count, Node.ORDER).sort();
            this.iterated = true;
         }
         else
         {
            this.iterated = true;
         }
      }
      else
      {
         this.iterated = true;
      }
      return IndexedSourceIterators.of(this);
   }

   public static final EmptyItems EMPTY_ITEMS = new EmptyItems();
}
