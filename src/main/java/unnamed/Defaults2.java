/*
 * Holds one shared DefaultEntry, built with argument 0 when the class loads.
 */
package unnamed;

public final class Defaults2 {
  public static final DefaultEntry DEFAULT_INSTANCE = new DefaultEntry(0);
}
