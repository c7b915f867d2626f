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

    /** The same test under the name the value classes call. */
    public static boolean areEqual(Object first, Object second) {
        return equal(first, second);
    }
}
