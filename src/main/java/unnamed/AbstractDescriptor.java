/*
 * Base for descriptors whose identity comes from the SourceHolder returned by descriptor().
 * Equality compares those holders, while the hash code and string form both use the holder's name,
 * so holders that compare equal need equal names for hashing to agree.
 */
package unnamed;

public abstract class AbstractDescriptor {
   public transient CachedValue cachedValue;
   public transient SourceHolder sourceHolder;

   public AbstractDescriptor() {
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other instanceof AbstractDescriptor) {
         AbstractDescriptor d = (AbstractDescriptor)other;
         return this.descriptor().equals(d.descriptor());
      } else {
         return false;
      }
   }

   public final int hashCode() {
      SourceHolder sig = this.descriptor();
      return sig.name.hashCode();
   }

   public final String toString() {
      SourceHolder sig = this.descriptor();
      return sig.name.toString();
   }

   public abstract SourceHolder descriptor();

   public AbstractDescriptor(int i) {
   }
}
