/*
 * Holds a list of types as an attribute keyed by KeyType.genericInfo, and its text always reports
 * explicit=false.
 */
package unnamed;

import java.util.List;

public final class GenericInfoAttribute implements Removal {
  public final List types;

  public GenericInfoAttribute(List types) {
    this.types = types;
  }

  @Override
  public final Transform getAttributeType() {
    return KeyType.genericInfo;
  }

  @Override
  public final String toString() {
    return "GenericInfoAttr{" + this.types + ", explicit=false}";
  }
}
