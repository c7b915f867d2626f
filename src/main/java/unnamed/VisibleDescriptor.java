/*
 * Reference key that also reports its visibility level through getVisibility.
 */
package unnamed;

public interface VisibleDescriptor extends ReferenceKey {
    VisibilityLevel getVisibility();
}
