/*
 * Resolver callback that casts its four untyped arguments and asks the owner's font loader for a
 * match using the weight and variation int values. It returns the result as a Typeface.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceResolverAdapter implements ResolverCallback {
   public final FontRequestState owner;

   public TypefaceResolverAdapter(FontRequestState owner) {
      this.owner = owner;
   }

   @Override
   public final Object resolveTypeface(Object familiesArg, Object styleArg, Object weightArg, Object variationArg) {
      FontFamilies families = (FontFamilies)familiesArg;
      FontStyleKey styleKey = (FontStyleKey)styleArg;
      FontWeightKey weightKey = (FontWeightKey)weightArg;
      FontVariationKey variationKey = (FontVariationKey)variationArg;
      FontRequestState owner = this.owner;
      FontProviderImpl provider = (FontProviderImpl)owner.fontLoader;
      int weightValue = weightKey.value;
      int variationValue = variationKey.value;
      Object result = provider.resolve(families, styleKey, weightValue, variationValue);
      // A FontLoadResult is unwrapped directly. Any other result is wrapped in a CacheEntry2
      // chained to the previous typefaceState, and that entry becomes the owner's new state before
      // its value is returned.
      if(!(result instanceof FontLoadResult)) {
         CacheEntry2 entry = new CacheEntry2(result, owner.typefaceState);
         owner.typefaceState = entry;
         Object typeface = entry.value;
         // A null value throws NullPointerException here, before the Typeface cast.
         typeface.getClass();
         return (Typeface)typeface;
      } else {
         Object typeface = ((FontLoadResult)result).value;
         typeface.getClass();
         return (Typeface)typeface;
      }
   }
}
