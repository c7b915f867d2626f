/*
 * Adapts the JDK's character BreakIterator, which finds user-perceived character boundaries, to
 * the ArraysKt2 interface, answering following and preceding queries over the text given at
 * construction.
 */
package unnamed;

import java.text.BreakIterator;

public final class CharacterBreakIterator extends
    ArraysKt2 {
  public final BreakIterator iterator;

  public CharacterBreakIterator(CharSequence charSequence) {
    BreakIterator characterInstance =
        BreakIterator.getCharacterInstance();
    // The iterator keeps the immutable String made here, so later edits to a mutable CharSequence
    // are not seen.
    characterInstance.setText(charSequence.toString());
    this.iterator = characterInstance;
  }

  @Override
  public final int following(int i) { return this.iterator.following(i); }

  @Override
  public final int preceding(int i) { return this.iterator.preceding(i); }
}
