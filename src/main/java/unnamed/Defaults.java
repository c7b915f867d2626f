/*
 * Holds the default mode, fixed to DefaultMode.DEFAULT.
 */
package unnamed;

public abstract class Defaults {
  public static final DefaultMode DEFAULT_MODE = DefaultMode.DEFAULT;
}
