package unnamed;

/**
 * Listener marker implementation with no members.
 */
public final class NoOpListener implements ListenerMarker {
}
