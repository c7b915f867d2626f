/*
 * Interface for objects that report their ValueTarget through getTarget.
 */
package unnamed;

public interface ValueHolder2 {
    ValueTarget getTarget();
}
