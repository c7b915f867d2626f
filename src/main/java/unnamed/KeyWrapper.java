/*
 * Wraps a KeyValue so wrappers compare and hash by that key; the hash is the key's hash times 31,
 * so equal keys give equal wrapper hashes.
 */
package unnamed;

public final class KeyWrapper implements Wrapper {
   public final KeyValue key;

   public KeyWrapper(KeyValue key) {
      this.key = key;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof KeyWrapper) {
         KeyValue w = ((KeyWrapper)other).key;
         return this.key.equals(w);
      } else {
         return false;
      }
   }

   public final int hashCode() {
      KeyValue w = this.key;
      return w.hashCode() * 31;
   }
}
