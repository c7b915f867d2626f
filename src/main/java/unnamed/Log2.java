package unnamed;

import android.util.Log;

/**
 * App log front end: callers pass a one-letter level as the platform's log viewer shows it.
 */
public final class Log2 {
    private static final String TAG = "McpService";

    private Log2() {
    }

    /**
     * "E", "W" and "D" map to those priorities; any other level, "I" included, logs as info.
     */
    public static void log(String level, String message) {
        if ("E".equals(level)) {
            Log.e(TAG, message);
        } else if ("W".equals(level)) {
            Log.w(TAG, message);
        } else if ("D".equals(level)) {
            Log.d(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }

    /** Logs at error priority with the stack trace of the cause. */
    public static void logError(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }

    /** The name the Kotlin callers use for logError. */
    public static void error(String message, Throwable cause) {
        logError(message, cause);
    }
}
