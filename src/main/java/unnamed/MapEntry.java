/*
 * Map.Entry with a Comparable key whose value can be replaced only after the owning MutableGuard's
 * check passes. Entries sort by key alone. equals and hashCode follow the Map.Entry contract over
 * key and value, so an entry equals any other Map.Entry with the same pair.
 */
package unnamed;

import java.util.Map;

public final class MapEntry implements Comparable, Map.Entry {
   public final Comparable key;
   public final MutableGuard owner;
   public Object value;

   public MapEntry(MutableGuard owner, Comparable key, Object value) {
      this.owner = owner;
      this.key = key;
      this.value = value;
   }

   @Override
   public final int compareTo(Object other) {
      MapEntry entry = (MapEntry)other;
      // Orders by key only, so two entries with the same key but different values compare as 0
      // even though equals reports false.
      return this.key.compareTo(entry.key);
   }

   @Override
   public final boolean equals(Object other) {
      if(other != this) {
         if(other instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry)other;
            Object otherKey = entry.getKey();
            Comparable key = this.key;
            if(key == null ? otherKey == null : key.equals(otherKey)) {
               Object value = this.value;
               Object otherValue = entry.getValue();
               if(value == null ? otherValue == null : value.equals(otherValue)) {
                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   @Override
   public final Object getKey() {
      return this.key;
   }

   @Override
   public final Object getValue() {
      return this.value;
   }

   @Override
   public final int hashCode() {
      Comparable key = this.key;
      int valueHash = 0;
      int keyHash;
      if(key == null) {
         keyHash = 0;
      } else {
         keyHash = key.hashCode();
      }

      Object value = this.value;
      if(value != null) {
         valueHash = value.hashCode();
      }

      // XOR of the key and value hashes, as Map.Entry requires. A null key or value counts as 0,
      // so key "a" with a null value hashes to "a".hashCode().
      return keyHash ^ valueHash;
   }

   @Override
   public final Object setValue(Object newValue) {
      // The mutability check runs before the write, so if it throws, value keeps its old content.
      this.owner.checkMutable();
      Object oldValue = this.value;
      this.value = newValue;
      return oldValue;
   }

   @Override
   public final String toString() {
      String keyText = String.valueOf(this.key);
      String valueText = String.valueOf(this.value);
      int keyLength = keyText.length();
      int valueLength = valueText.length();
      // Capacity covers both texts plus the '=', so the builder never has to grow.
      StringBuilder builder = new StringBuilder(valueLength + 1 + keyLength);
      builder.append(keyText);
      builder.append("=");
      builder.append(valueText);
      return builder.toString();
   }
}
