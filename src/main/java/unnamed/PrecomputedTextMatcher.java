/*
 * Matcher that returns true exactly when the text is an Android PrecomputedText; null input gives
 * false.
 */
package unnamed;

import android.text.PrecomputedText;

public final class PrecomputedTextMatcher extends SqlDateConverter {
   public PrecomputedTextMatcher(int kind) {
      super(kind);
   }

   @Override
   public final boolean matchesNothing(CharSequence spanned) {
      return spanned instanceof PrecomputedText;
   }
}
