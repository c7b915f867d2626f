/*
 * Declares a pair of ValueHolder4 accessors.
 */
package unnamed;

public interface Pair4 {
  public abstract ValueHolder4 getFirst();

  public abstract ValueHolder4 getSecond();
}
