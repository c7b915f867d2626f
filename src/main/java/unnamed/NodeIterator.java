/*
 * Walks a linked entry list from its head and stays valid while nodes are removed, because as a
 * removal listener it moves its cursor when the current node goes. atStart marks a cursor that
 * sits before the head.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends NodeRemovalListener implements Iterator {
   public final EntryList list;
   public KeyValueEntry current;
   public boolean atStart;

   public NodeIterator(EntryList list) {
      this.list = list;
      this.atStart = true;
   }

   public final boolean hasNext() {
      if (this.atStart) {
         return this.list.head != null;
      } else {
         KeyValueEntry entry = this.current;
         return entry != null && entry.next != null;
      }
   }

   public final Object next() {
      if (this.atStart) {
         this.atStart = false;
         this.current = this.list.head;
      } else {
         KeyValueEntry entry = this.current;
         // Past the end, next() returns null instead of throwing.
         this.current = entry != null ? entry.next : null;
      }
      return this.current;
   }

   @Override
   public void onNodeRemoved(KeyValueEntry node) {
      KeyValueEntry entry = this.current;
      if (node == entry) {
         // step back so iteration continues after the removed node
         this.current = entry.prev;
         // If the removed node was the head, the cursor returns to the before-head state, so
         // next() reads the list's new head.
         this.atStart = this.current == null;
      }
   }
}
