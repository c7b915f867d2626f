/*
 * Represents GF(2^degree) by its degree and a reduction polynomial packed one coefficient per bit.
 * pow raises an element to 2^degree - 2, which for a nonzero element of the field is its inverse.
 * inRange checks that a value fits in degree bits, and toString prints the polynomial as a sum of
 * powers.
 */
package unnamed;

public final class BinaryFiniteField {
  public int degree;
  public int polynomial;

  // Square-and-multiply exponentiation of a by 2^degree - 2
  public final int pow(int a) {
    // Worked example: degree 8 gives e = 254, and degree 1 gives e = 0.
    int e = (1 << this.degree) - 2;
    int p = this.polynomial;

    // A zero exponent, reached when degree is 1, yields 1 for any a.
    if (e != 0) {
      // 0 and 1 are fixed points for any positive exponent, so both return without the loop.
      if (a == 0) {
        return 0;
      }
      if (a == 1) {
        return 1;
      } else {
        if (e < 0) {
          a = this.pow(a);
          e = -e;
        }

        int q = 1;
        // The loop scans e from its low bit. For e = 6 (binary 110), q multiplies in a^2 and then
        // a^4, giving a^6.
        while (e != 0) {
          if ((e & 0x00_00_00_01) == 1) {
            q = ToolkitUtils.multiplyModulo(q, a, p);
          }
          a = ToolkitUtils.multiplyModulo(a, a, p);
          e >>>= 1;
        }
        return q;
      }
    } else {
      return 1;
    }
  }

  public final boolean inRange(int value) {
    int degree = this.degree;
    // At degree 31, 1 << 31 overflows to a negative value, but every non-negative int already fits
    // in 31 bits.
    if (degree == 31) {
      return value >= 0;
    } else {
      return value >= 0 && value < (1 << degree);
    }
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof BinaryFiniteField) {
      BinaryFiniteField finite = (BinaryFiniteField) o;
      return this.degree == finite.degree && this.polynomial == finite.polynomial;
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    // Fields that are equal always share a polynomial, so a hash built from the polynomial alone
    // agrees with equals.
    return this.polynomial;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("Finite Field GF(2^").append(this.degree).append(") = GF(2)[X]/<");

    int p = this.polynomial;
    String t;
    if (p == 0) {
      t = "0";
    } else {
      // The constant term adds "1" or nothing, and each later set bit appends "+x^k". For example,
      // 0x11B prints as 1+x^1+x^3+x^4+x^8.
      t = ((byte) (p & 0x00_00_00_01) == 1) ? "1" : "";
      int x = 1;
      p >>>= 1;
      while (p != 0) {
        if ((byte) (p & 0x00_00_00_01) == 1) {
          t = t + "+x^" + x;
        }
        p >>>= 1;
        ++x;
      }
    }
    sb.append(t);

    sb.append("> ");
    return sb.toString();
  }
}
