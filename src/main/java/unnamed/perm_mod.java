/*
 * Kotlin three-argument callback that picks a new mode from PermissionManager.mode, applies it
 * with setMode, and returns Unit.
 */
package unnamed;

public final class perm_mod implements kotlin.jvm.functions.Function3 {
    @Override
    public final Object invoke(Object sender, Object arg1, Object arg2) {
        String mode = PermissionManager.mode;
        String newMode;
        // mode must be non-null; a null mode throws NullPointerException on this call.
        if (mode.equals("normal")) {
            newMode = "root";
        } else if (mode.equals("root")) {
            newMode = "root";
        } else {
            // Any mode other than the two named values becomes "normal".
            newMode = "normal";
        }

        PermissionManager.setMode(newMode);
        return kotlin.Unit.INSTANCE;
    }
}
