package unnamed;

import android.content.SharedPreferences;

/**
 * Preference helpers for the app's one-time migrations.
 */
public final class HashCombiner {
    private HashCombiner() {
    }

    /**
     * Writes both flags in one edit, so a migration marker is never stored without the value it
     * guards. apply() keeps the disk write off the caller's thread.
     */
    public static void putBooleans(SharedPreferences prefs, String firstKey, boolean firstValue,
                                   String secondKey, boolean secondValue) {
        prefs.edit().putBoolean(firstKey, firstValue).putBoolean(secondKey, secondValue).apply();
    }
}
