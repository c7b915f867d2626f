/*
 * Implements the AtomicOps compare-and-set and store hooks for FutureCore and WaiterNode through
 * reflective field updaters supplied by the caller. Each CAS method retries while the field still
 * holds the expected value, and reports false only once it reads a different value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicUpdaterQueue extends AtomicOps {
   public final AtomicReferenceFieldUpdater nextUpdater;
   public final AtomicReferenceFieldUpdater prevUpdater;
   public final AtomicReferenceFieldUpdater threadUpdater;
   public final AtomicReferenceFieldUpdater stateUpdater;
   public final AtomicReferenceFieldUpdater valueUpdater;

   public AtomicUpdaterQueue(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater prevUpdater, AtomicReferenceFieldUpdater stateUpdater, AtomicReferenceFieldUpdater valueUpdater) {
      this.threadUpdater = threadUpdater;
      this.nextUpdater = nextUpdater;
      this.prevUpdater = prevUpdater;
      this.stateUpdater = stateUpdater;
      this.valueUpdater = valueUpdater;
   }

   @Override
   public final boolean casValue(FutureCore future, Object expected, Object update) {
      while(true) {
         if (this.valueUpdater.compareAndSet(future, expected, update)) {
            return true;
         }

         if (this.valueUpdater.get(future) != expected) {
            return false;
         }
      }
   }

   @Override
   public final boolean casState(FutureCore future, ListenerNode expected) {
      while(true) {
         // The new state is always ListenerNode.SENTINEL; callers choose only the value it must
         // replace.
         if (this.stateUpdater.compareAndSet(future, expected, ListenerNode.SENTINEL)) {
            return true;
         }

         if (this.stateUpdater.get(future) != expected) {
            return false;
         }
      }
   }

   @Override
   public final boolean casNext(FutureCore future, WaiterNode expected, WaiterNode update) {
      while(true) {
         // Works on the field reached through prevUpdater on the future itself, not on a
         // WaiterNode.
         if (this.prevUpdater.compareAndSet(future, expected, update)) {
            return true;
         }

         if (this.prevUpdater.get(future) != expected) {
            return false;
         }
      }
   }

   @Override
   public final void setNext(WaiterNode node, WaiterNode next) {
      // lazySet is an ordered store without a full fence, so other threads may see the new link
      // late; no failure or retry is possible here.
      this.nextUpdater.lazySet(node, next);
   }

   @Override
   public final void setThread(WaiterNode node, Thread thread) {
      this.threadUpdater.lazySet(node, thread);
   }
}
