package unnamed;

/**
 * Null-safe comparisons used by the app's receivers.
 */
public final class Objects2 {
    private Objects2() {
    }

    /**
     * True when both are null or first.equals(second); a null first never throws.
     */
    public static boolean equal(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
