/*
 * Immutable value holding paragraph intrinsics and the start and end indices of their range, with
 * value-style equals, hashCode and toString.
 */
package unnamed;

public final class ParagraphInfo2 {
  public final int endIndex;
  public final FontRequestState intrinsics;
  public final int startIndex;

  public ParagraphInfo2(
      FontRequestState intrinsics, int i, int i2) {
    this.intrinsics = intrinsics;
    this.startIndex = i;
    this.endIndex = i2;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj instanceof ParagraphInfo2) {

      ParagraphInfo2 paragraphInfo2 = (ParagraphInfo2) obj;
      // intrinsics are compared by reference, not with equals; the indices must also match
      // exactly.
      if (this.intrinsics != paragraphInfo2.intrinsics ||
          this.startIndex != paragraphInfo2.startIndex ||
          this.endIndex != paragraphInfo2.endIndex) {
      } else {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Dereferences intrinsics, so it must be non-null; because equality uses reference identity on
    // intrinsics, equal objects always produce the same hash.
    return Integer.hashCode(this.endIndex) +
           HashUtil2.combine(this.startIndex, this.intrinsics.hashCode() * 31, 31);
  }

  @Override
  public final String toString() {
    // The text reads ParagraphIntrinsicInfo(...) and HashUtil2.appendLast adds endIndex and the
    // closing parenthesis.
    StringBuilder sb = new StringBuilder("ParagraphIntrinsicInfo(intrinsics=");
    sb.append(this.intrinsics);
    sb.append(", startIndex=");
    sb.append(this.startIndex);
    sb.append(", endIndex=");
    return HashUtil2.appendLast(sb, this.endIndex, ')');
  }
}
