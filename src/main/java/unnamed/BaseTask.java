/*
 * Abstract subtype of AbstractTaskBase that adds no fields or methods.
 */
package unnamed;

public abstract class BaseTask extends AbstractTaskBase {
}
