/*
 * Wraps a ClassId as a key whose equality goes through bo2.k and whose hash and text come from the
 * wrapped type.
 */
package unnamed;

public final class TypeKey {
  public final ClassId type;

  public TypeKey(ClassId type) {
    // getClass throws NullPointerException on a null type before it is stored.
    type.getClass(); // Null check
    this.type = type;
  }

  @Override
  public final boolean equals(Object o) {
    return o instanceof TypeKey && bo2.k(this.type, ((TypeKey) o).type);
  }

  @Override
  public final int hashCode() {
    return this.type.hashCode();
  }

  @Override
  public final String toString() {
    return BooleanBoxes.toJavaClass(this.type).getName();
  }
}
