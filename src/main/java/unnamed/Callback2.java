/*
 * Single-method callback that hands a Node to onEvent.
 */
package unnamed;

public interface Callback2 {
    void onEvent(Node node);
}
