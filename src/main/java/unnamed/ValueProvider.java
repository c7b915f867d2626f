/*
 * A MutableValue that also exposes a Policy through getProvider.
 */
package unnamed;

public interface ValueProvider extends MutableValue {

    Policy getProvider();
}
