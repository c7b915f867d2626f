/*
 * Abstract base whose only constructor always passes 0 to its parent.
 */
package unnamed;

public abstract class DefaultSlotBase extends AbstractTaskBase {
    protected DefaultSlotBase() {
        super(0);
    }
}
