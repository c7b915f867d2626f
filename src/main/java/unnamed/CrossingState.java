/*
 * Three outcomes a crossing check can report: crossed, not crossed or collapsed.
 */
package unnamed;

public enum CrossingState {
    CROSSED,
    NOT_CROSSED,
    COLLAPSED;
}
