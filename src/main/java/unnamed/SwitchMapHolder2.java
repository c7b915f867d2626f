/*
 * Table indexed by Variant ordinal that maps positions 0, 1 and 2 to switch labels 1, 2 and 3; any
 * further slots stay 0.
 */
package unnamed;

public abstract class SwitchMapHolder2 {
   public static final int[] $SwitchMap$unnamed$Variant;

   static {
      int[] ordinals = new int[Variant.values().length];
      try {
         ordinals[0] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[1] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[2] = 3;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$unnamed$Variant = ordinals;
   }
}
