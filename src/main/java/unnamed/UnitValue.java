/*
 * Single shared value whose toString prints kotlin.Unit.
 */
package unnamed;

public final class UnitValue {
  public static final UnitValue INSTANCE =
      new UnitValue(); // kotlin.Unit

  @Override
  public final String toString() { return "kotlin.Unit"; }
}
