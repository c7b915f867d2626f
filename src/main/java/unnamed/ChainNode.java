/*
 * Immutable singly linked list cell pairing one value with the following cell.
 */
package unnamed;

public final class ChainNode {
    public final ValueType value;
    public final ChainNode next;
    public ChainNode(final ValueType value, final ChainNode next) {
        this.value = value;
        this.next = next;
    }
}
