/*
 * Merges the Flushable and Refreshable contracts into one type, adding no members.
 */
package unnamed;

public interface SuspendCallback extends Flushable, Refreshable {
}
