/*
 * Collects changes in a ChangeStore that starts as the shared EMPTY instance and is replaced by a
 * private store only when something is written. Writers go through ensureStore, which allocates on
 * first use. addFilter, addTransform and clearAll end with compact, so a store they leave empty
 * reverts to EMPTY. Values are grouped into per-key buckets, and removals and merged stores are
 * registered on the store as consumers.
 */
package unnamed;

public abstract class ChangeTracker implements ChangeSource {
   /**
    * Shared by every tracker; ensureStore detects it by identity, not by emptiness.
    */
   public static final EmptyHandler EMPTY = new EmptyHandler();
   public ChangeStore store;

   public final void addEntry(Change change) {
      this.ensureStore().entries.add(change);
   }

   /**
    * A key that store.get does not find gets a new Bucket, wrapped in a DispatchConsumer and added
    * to the store; the value then goes into the bucket found or created.
    */
   public final void addValue(KeyType key, Object value) {
      ChangeStore store = this.ensureStore();
      Bucket bucket = (Bucket) store.get(key);
      if (bucket == null) {
         bucket = new Bucket(key);
         DispatchConsumer consumer = new DispatchConsumer(3, bucket);
         store.add(consumer);
      }

      bucket.values.add(value);
   }

   public final void addRemoval(Removal removal) {
      ChangeStore store = this.ensureStore();
      DispatchConsumer consumer = new DispatchConsumer(3, removal);
      store.add(consumer);
   }

   public final void addFromSource(Source2 source, KeyType key) {
      Removal removal = source.index.get(key);
      if (removal != null) {
         this.addRemoval(removal);
      }

   }

   public final void mergeFrom(ChangeTracker other) {
      ChangeStore otherStore = other.store;
      // An empty source store is skipped, so merging from an unused tracker allocates nothing
      // here.
      if (!otherStore.isEmpty()) {
         ChangeStore store = this.ensureStore();
         store.entries.addAll(otherStore.entries);
         if (!otherStore.buckets.isEmpty()) {
            // Buckets are not copied one by one; the whole source store is wrapped in a single
            // Merge consumer.
            Merge merge = new Merge(otherStore, 1);
            store.add(merge);
         }
      }

   }

   public final ChangeStore ensureStore() {
      ChangeStore store = this.store;
      if (store == EMPTY) {
         store = new ChangeStore();
         this.store = store;
      }

      return store;
   }

   /**
    * Acts on the current store without calling ensureStore first.
    */
   public final void addFilter(Change change) {
      this.store.addFilter(change);
      this.compact();
   }

   public final void addTransform(Transform transform) {
      this.store.addTransform(transform);
      this.compact();
   }

   public final void clearAll() {
      ChangeStore store = this.store;
      if (store != EMPTY) {
         if (!store.buckets.isEmpty()) {
            synchronized (store) {
               store.buckets.entrySet().removeIf(new Predicate3(6));
            }
         }

         this.store.entries.clear();
         this.compact();
      }
   }

   // Swaps an emptied store back to the shared empty instance.
   public final void compact() {
      if (this.store.isEmpty()) {
         ChangeStore store = this.store;
         EmptyHandler empty = EMPTY;
         if (store != empty) {
            this.store = empty;
         }
      }

   }

   public ChangeTracker() {
      this.store = EMPTY;
   }
}
