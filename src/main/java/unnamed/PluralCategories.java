/*
 * Holds a table of scale factors and a map from packed keys to the plural category names other,
 * zero, one, two, few and many.
 */
package unnamed;

import java.util.HashMap;

public abstract class PluralCategories {
   public static final double[] SCALES;
   public static final int DEFAULT_KEY;
   public static final HashMap PLURAL_NAMES;

   /**
    * Keeps the low 16 bits and sets bit 24, e.g. packKey(4) = 4 | 16777216 = 16777220; inputs that
    * differ only above bit 15 collide.
    */
   public static int packKey(int value) {
      return value & '\uffff' | 16777216;
   }

   static {
      SCALES = new double[]{0.00390625D, 3.0517578125E-5D, 1.1920928955078125E-7D, 4.656612873077393E-10D};
      DEFAULT_KEY = packKey(1);
      int otherKey = packKey(4);
      int zeroKey = packKey(5);
      int oneKey = packKey(6);
      int twoKey = packKey(7);
      int fewKey = packKey(8);
      int manyKey = packKey(9);
      PLURAL_NAMES = new HashMap();
      PLURAL_NAMES.put(otherKey, "other");
      PLURAL_NAMES.put(zeroKey, "zero");
      PLURAL_NAMES.put(oneKey, "one");
      PLURAL_NAMES.put(twoKey, "two");
      PLURAL_NAMES.put(fewKey, "few");
      PLURAL_NAMES.put(manyKey, "many");
   }
}
