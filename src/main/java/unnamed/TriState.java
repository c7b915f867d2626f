/*
 * Three-state flag whose entries carry codes 0 (TRUE), 1 (FALSE) and 2 (NULL), returned by
 * getValue.
 */
package unnamed;

public enum TriState implements FlagEnumEntry {
   TRUE(0),
   FALSE(1),
   NULL(2);

   public final int value;

   TriState(int value) {
      this.value = value;
   }

   @Override
   public final int getValue() {
      return this.value;
   }
}
