package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanebex.bunservice.BunApp;

/**
 * The user's permission mode: "normal" runs everything under the app's own UID, "root" lets the
 * root bridges call su. The choice is stored so it survives a restart.
 */
public final class PermissionManager {
    private static final String PREFS = "so_reverse_mcp";
    private static final String KEY = "permissionMode";

    /** "normal" or "root"; read directly by the mode switch. */
    public static volatile String mode = loadMode();

    private PermissionManager() {
    }

    /**
     * Only "normal" and "root" are accepted, so a typo can never switch root on or leave the mode
     * undefined.
     */
    public static void setMode(String newMode) {
        if (!"normal".equals(newMode) && !"root".equals(newMode)) {
            throw new IllegalArgumentException("Unknown permission mode: " + newMode);
        }
        mode = newMode;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY, newMode).apply();
        }
    }

    public static boolean isRootMode() {
        return "root".equals(mode);
    }

    private static String loadMode() {
        SharedPreferences prefs = prefs();
        String stored = prefs == null ? null : prefs.getString(KEY, null);
        return "root".equals(stored) ? "root" : "normal";
    }

    /** Null before the Application exists; the mode then starts as "normal" and is not stored. */
    private static SharedPreferences prefs() {
        try {
            return BunApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (IllegalStateException notCreated) {
            return null;
        }
    }
}
