/*
 * Kotlin three-argument callback; each call sets PermissionManager's mode to "root" and returns
 * Unit.
 */
package unnamed;

public final class perm_root implements kotlin.jvm.functions.Function3 {
    @Override
    public final Object invoke(Object sender, Object arg1, Object arg2) {
        PermissionManager.setMode("root");
        return kotlin.Unit.INSTANCE;
    }
}
