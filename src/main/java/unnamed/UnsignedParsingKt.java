/*
 * Holds a view-tree lookup for a saved-state owner tag and decimal parsers for unsigned 32- and
 * 64-bit values that detect overflow without wider arithmetic.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import com.velvolor.app.R;

public abstract class UnsignedParsingKt {
  /**
   * Walks from view up through its parents and returns the first tag under
   * view_tree_saved_state_registry_owner that is a ResultProvider2, or null once the chain leaves
   * View objects.
   */
  public static final ResultProvider2 findSavedStateRegistryOwner(View view) {
    while (view != null) {
      Object tag = view.getTag(R.id.view_tree_saved_state_registry_owner);
      ResultProvider2 owner = tag instanceof ResultProvider2 ? (ResultProvider2) tag : null;
      if (owner != null) {
        return owner;
      }
      ViewParent parent = ViewParents.getParent(view);
      view = parent instanceof View ? (View) parent : null;
    }

    return null;
  }

  /**
   * Returns null for empty input, a lone or non-'+' leading sign, any non-digit, or a value above
   * 4294967295.
   */
  public static final UInt parseUInt(String s) {
    Arrays2.checkRadix(10);
    int length = s.length();
    if (length != 0) {
      int i2 = 0;
      char charAt = s.charAt(0);
      int i3;
      // Both '+' and '-' sort below '0', so this catches a sign; only '+' followed by digits is
      // allowed.
      if (charAt < '0') {
        i3 = 1;
        if (length == 1 || charAt != '+') {
          return null;
        }
      } else {
        i3 = 0;
      }
      // unsigned maximum divided by 36, the largest radix
      int compare = 119304647;
      for (; i3 < length; i3++) {
        int digit = Character.digit((int) s.charAt(i3), 10);
        if (digit < 0) {
          return null;
        }
        // The first time the running value passes the initial limit, the limit tightens to
        // 4294967295/10 = 429496729; above that, multiplying by 10 would overflow.
        if (Integer.compareUnsigned(i2, compare) > 0) {
          if (compare != 119304647) {
            return null;
          }
          compare = Integer.divideUnsigned(-1, 10);
          if (Integer.compareUnsigned(i2, compare) > 0) {
            return null;
          }
        }
        int i4 = i2 * 10;
        i2 = digit + i4;
        // An unsigned wrap during the add leaves a result below i4; "4294967296" wraps to 0 here
        // and is rejected.
        if (Integer.compareUnsigned(i2, i4) < 0) {
          return null;
        }
      }

      return new UInt(i2);
    }

    return null;
  }

  /**
   * Same rules as parseUInt, but failures throw through NumberFormat and the result is the raw
   * 64-bit pattern, so "18446744073709551615" returns -1L.
   */
  public static final long parseULong(String s) {
    Arrays2.checkRadix(10);
    int length = s.length();
    ULong parsed = null;
    parse:
    if (length != 0) {
      int i2 = 0;
      char charAt = s.charAt(0);
      if (charAt < '0') {
        i2 = 1;
        if (length == 1 || charAt != '+') {
          break parse;
        }
      }
      long j = 0L;
      // unsigned maximum divided by 36, the largest radix
      long compare = 512409557603043100L;
      for (; i2 < length; i2++) {
        int digit = Character.digit((int) s.charAt(i2), 10);
        if (digit < 0) {
          break parse;
        }
        if (Long.compareUnsigned(j, compare) > 0) {
          if (compare != 512409557603043100L) {
            break parse;
          }
          // Tightens the limit to the unsigned maximum divided by 10, 1844674407370955161.
          compare = Long.divideUnsigned(-1L, 10L);
          if (Long.compareUnsigned(j, compare) > 0) {
            break parse;
          }
        }
        long j3 = j * 10L;
        j = (digit & 4294967295L) + j3;
        if (Long.compareUnsigned(j, j3) < 0) {
          break parse;
        }
      }

      parsed = new ULong(j);
    }

    // Every break parse lands here with parsed still null, so each failure path throws.
    if (parsed == null) {
      NumberErrors.throwNumberFormat(s);
      throw null;
    }
    return parsed.value;
  }
}
