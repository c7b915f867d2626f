/*
 * Extends Options2 with queries for right-to-left state and the layout direction.
 */
package unnamed;

public interface LayoutAware extends Options2 {
    boolean isRightToLeft();

    Environment2 getLayoutDirection();
}
