package unnamed;

import android.content.Context;

import com.velvolor.app.RootBridge;
import com.velvolor.app.RootExec;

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

    /** Root mode is selected and su is present; says nothing about a grant. */
    public static boolean checkRoot() {
        return PermissionManager.isRootMode() && RootExec.suPath() != null;
    }

    /** su answers with uid 0 now (Root mode only). */
    public static boolean isRootGranted() {
        return RootBridge.isAvailable();
    }

    /** Any elevation channel; su is the app's only one. */
    public static boolean hasRoot() {
        return isRootGranted();
    }

    /**
     * Starts a root request when one can be answered and says whether it did. The root manager
     * answers on the request's own thread, so callers check the grant again afterwards.
     */
    public static boolean checkRootWithContext(Context context) {
        if (!checkRoot()) {
            return false;
        }
        RootBridge.request();
        return true;
    }

    /** Asks for root through su; onResult gets the outcome after a grant has flushed pending work. */
    public static void requestRoot(Invokable onResult) {
        RootBridge.request(onResult);
    }

    /** Runs the command through su, with room for the root manager's first prompt. */
    public static ExecResult2 runCommand(String command) {
        return RootBridge.exec(command, 60, null);
    }

    /** The same with a short limit, for the quick relabel steps. */
    public static ExecResult2 runCommandTimed(String command) {
        return RootBridge.exec(command, 15, null);
    }

    /** Pipes the bytes through su into /data/local/tmp/bb and marks the file executable. */
    public static ExecResult2 sendBytes(byte[] bytes) {
        return RootBridge.execWithInput(bytes);
    }
}
