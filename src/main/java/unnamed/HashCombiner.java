package unnamed;

import android.content.SharedPreferences;
import java.util.List;

/**
 * Preference helpers for the app's one-time migrations, and the steps of the value classes'
 * hashCode and toString.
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

    // One hashCode step: (hash + the field's hash) * factor. The value classes call it under these
    // names and argument orders; a String or List field must be non-null here.
    public static int combine(String value, int hash, int factor) { return (hash + value.hashCode()) * factor; }
    public static int hashStep(String value, int hash, int factor) { return combine(value, hash, factor); }
    public static int mixString(String value, int hash, int factor) { return combine(value, hash, factor); }
    public static int combineList(List<?> value, int hash, int factor) { return (hash + value.hashCode()) * factor; }
    public static int mixInt(int value, int hash, int factor) { return (hash + Integer.hashCode(value)) * factor; }
    public static int mixFloat(float value, int hash, int factor) { return (hash + Float.hashCode(value)) * factor; }
    public static int combine(int hash, int factor, boolean value) { return (hash + Boolean.hashCode(value)) * factor; }
    public static int mixLong(int hash, int factor, long value) { return (hash + Long.hashCode(value)) * factor; }
    public static int a(int hash, int factor, long value) { return mixLong(hash, factor, value); }

    /** Ends a toString: appends the last field's value and the closing text. */
    public static String finish(long value, String suffix, StringBuilder builder) {
        return builder.append(value).append(suffix).toString();
    }
}
