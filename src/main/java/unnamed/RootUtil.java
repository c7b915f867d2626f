package unnamed;

/**
 * Root request bookkeeping: work that waits for a root grant parks its callback here.
 */
public final class RootUtil {
    /** The callback waiting for the grant; delivered at most once, then cleared. */
    public static volatile Invokable callback;

    private RootUtil() {
    }

    /**
     * Called once a probe has seen uid 0: hands the waiting callback its grant. Clearing before
     * the call keeps a callback that requests root again from being run twice.
     */
    public static void flushPending() {
        Invokable pending = callback;
        callback = null;
        if (pending != null) {
            pending.invoke(Boolean.TRUE);
        }
    }
}
