/*
 * Exposes a minimum and a maximum integer bound.
 */
package unnamed;

public interface DimensionBounds {
    int getMin();
    int getMax();
}
