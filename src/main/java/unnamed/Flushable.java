/*
 * Single-method contract for pushing out whatever work is pending.
 */
package unnamed;

public interface Flushable {
    void flushPending();
}
