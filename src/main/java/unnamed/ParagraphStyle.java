/*
 * Holds paragraph-level text settings as an immutable value: alignment, direction, line height,
 * indent, line breaking, hyphenation and related specs. The constructor rejects a negative line
 * height. merge layers another style over this one through ParagraphStyles.merge. equals, hashCode
 * and toString all walk the same nine fields.
 */
package unnamed;

public final class ParagraphStyle implements TextAnnotation {
   public final int textAlign;
   public final int textDirection;
   public final long lineHeight;
   public final IndentSpec textIndent;
   public final PlatformStyleSpec platformStyle;
   public final LineHeightSpec lineHeightStyle;
   public final int lineBreak;
   public final int hyphens;
   public final bs5 textMotion;

   public ParagraphStyle(int textAlign, int textDirection, long lineHeight, IndentSpec textIndent, PlatformStyleSpec platformStyle, LineHeightSpec lineHeightStyle, int lineBreak, int hyphens, bs5 textMotion) {
      this.textAlign = textAlign;
      this.textDirection = textDirection;
      this.lineHeight = lineHeight;
      this.textIndent = textIndent;
      this.platformStyle = platformStyle;
      this.lineHeightStyle = lineHeightStyle;
      this.lineBreak = lineBreak;
      this.hyphens = hyphens;
      this.textMotion = textMotion;
      // Passes when lineHeight matches ns5.c under ns5.a, or when ns5.c(lineHeight) is at least
      // zero; because the check is written as !(x >= 0), a NaN fails too.
      if (!ns5.a(lineHeight, ns5.c) && !(ns5.c(lineHeight) >= 0.0F)) {
         Preconditions2.fail("lineHeight can't be negative (" + ns5.c(lineHeight) + ")");
      }

   }

   // a null style leaves this one unchanged
   public final ParagraphStyle merge(ParagraphStyle other) {
      if (other == null) {
         return this;
      }
      // All nine of other's fields are passed on, and ParagraphStyles.merge decides how each
      // combines with this style.
      return ParagraphStyles.merge(this, other.textAlign, other.textDirection, other.lineHeight, other.textIndent, other.platformStyle, other.lineHeightStyle, other.lineBreak, other.hyphens, other.textMotion);
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ParagraphStyle) {
            ParagraphStyle style = (ParagraphStyle)other;
            // lineHeight is compared through ns5.a rather than ==, and the nullable specs through
            // Objects2.areEqual, so two nulls count as equal.
            if (this.textAlign == style.textAlign && this.textDirection == style.textDirection && ns5.a(this.lineHeight, style.lineHeight) && Objects2.areEqual(this.textIndent, style.textIndent) && Objects2.areEqual(this.platformStyle, style.platformStyle) && Objects2.areEqual(this.lineHeightStyle, style.lineHeightStyle) && this.lineBreak == style.lineBreak && this.hyphens == style.hyphens && Objects2.areEqual(this.textMotion, style.textMotion)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // A 31-multiplier chain in the same field order as equals: null specs contribute 0, and the
      // last field is added without a final multiply.
      int result = Integer.hashCode(this.textAlign) * 31;
      result = HashUtil2.combine(this.textDirection, result, 31);
      UnitKind[] units = ns5.b;
      result = HashCombiner.combineLong(result, 31, this.lineHeight);
      IndentSpec indent = this.textIndent;
      result = (result + (indent != null ? indent.hashCode() : 0)) * 31;
      PlatformStyleSpec platform = this.platformStyle;
      result = (result + (platform != null ? platform.hashCode() : 0)) * 31;
      LineHeightSpec lineHeightSpec = this.lineHeightStyle;
      result = (result + (lineHeightSpec != null ? lineHeightSpec.hashCode() : 0)) * 31;
      result = HashUtil2.combine(this.lineBreak, result, 31);
      result = HashUtil2.combine(this.hyphens, result, 31);
      bs5 motion = this.textMotion;
      return result + (motion != null ? motion.hashCode() : 0);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("ParagraphStyle(textAlign=");
      // The int-coded fields are printed through their describe helpers instead of as raw numbers,
      // and lineHeight is printed through ns5.d.
      String text = AlignmentValues.describe(this.textAlign);
      builder.append(text);
      builder.append(", textDirection=");
      text = DirectionValues.describe(this.textDirection);
      builder.append(text);
      builder.append(", lineHeight=");
      builder.append(ns5.d(this.lineHeight));
      builder.append(", textIndent=");
      builder.append(this.textIndent);
      builder.append(", platformStyle=");
      builder.append(this.platformStyle);
      builder.append(", lineHeightStyle=");
      builder.append(this.lineHeightStyle);
      builder.append(", lineBreak=");
      text = LineBreakValues.describe(this.lineBreak);
      builder.append(text);
      builder.append(", hyphens=");
      text = HyphenationValues.describe(this.hyphens);
      builder.append(text);
      builder.append(", textMotion=");
      builder.append(this.textMotion);
      builder.append(')');
      return builder.toString();
   }
}
