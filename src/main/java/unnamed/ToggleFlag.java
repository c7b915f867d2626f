/*
 * A Flag whose isEnabled returns false unless an implementer overrides it.
 */
package unnamed;

public interface ToggleFlag extends Flag {
    @Override
    default boolean isEnabled() {
        return false;
    }
}
