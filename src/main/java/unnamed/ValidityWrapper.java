/*
 * Reports enabled by reading the enabled flag on the delegate of the wrapped owner. The owner must
 * be a BaseListener or the cast fails.
 */
package unnamed;

public final class ValidityWrapper implements Validity {
    public final ListenerOwner owner;

    public ValidityWrapper(ListenerOwner listenerOwner) {
        this.owner = listenerOwner;
    }

    @Override // unnamed.Validity
    public final boolean isEnabled() {
        return ((BaseListener) this.owner).delegate.enabled;
    }
}
