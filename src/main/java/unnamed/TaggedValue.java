/*
 * Pairs an int modifier code with a label and prints them joined.
 */
package unnamed;

public final class TaggedValue {
  public final int code;
  public final String label;

  public TaggedValue(int modifiers, String value) {
    this.code = modifiers;
    this.label = value;
  }

  public final String toString() {
    // The code is rendered as a modifier string with the option 3, then joined with the label.
    String modifiers = AnalysisUtils.modifierString(this.code, 3);
    return TextUtil.join(modifiers, this.label);
  }
}
