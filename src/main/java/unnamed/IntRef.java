/*
 * Mutable int holder whose toString shows element and the identity hash code in hexadecimal.
 */
package unnamed;

public final class IntRef {

  public int element = 0;

  @Override
  public final String toString() {
    int value = this.element;
    int hashCode = hashCode();
    StringUtils.checkRadix(16);
    return "IntRef(element = " + value +
      ")@" +
      Integer.toString(hashCode, 16);
  }
}
