/*
 * Abstract task base whose constructor always passes zero to the parent task constructor.
 */
package unnamed;

public abstract class BaseVersionTask extends AbstractTaskBase {
    protected BaseVersionTask() {
        super(0);
    }
}
