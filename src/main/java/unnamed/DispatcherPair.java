package unnamed;

/**
 * Holds optional dispatchers for navigation events and back press events.
 * At least one of them must be non-null.
 */
public final class DispatcherPair {
    public final ApkScanner navigationDispatcher;// Optional
    public final BackPressDispatcher backPressedDispatcher;// Optional

    public DispatcherPair(ApkScanner navigationDispatcher, BackPressDispatcher backPressedDispatcher) {
        this.navigationDispatcher = navigationDispatcher;
        this.backPressedDispatcher = backPressedDispatcher;
        // Returns when either dispatcher is non-null. Both fields are already assigned before the
        // check.
        if ((navigationDispatcher == null ? backPressedDispatcher : navigationDispatcher) != null) {
            return;
        }
        Logger3.illegalArgument("At least one dispatcher (NavigationEventDispatcher or OnBackPressedDispatcher) must be non-null.");
        // If illegalArgument returns, throw null raises a NullPointerException, so the constructor
        // never completes with both dispatchers null.
        throw null;
    }
}
