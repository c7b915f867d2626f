/*
 * Implements the applied callback with a body that does nothing.
 */
package unnamed;

public final class NoOpHandler implements Applied {
    @Override
    public final void onApplied() {}
}
