package unnamed;

public final class perm_normal implements ComposeAction {
    @Override
    public final Object invoke(Object sender, Object arg1, Object arg2) {
        // Sets "normal" unconditionally, whatever the current mode is.
        PermissionManager.setMode("normal");
        return UnitValue.INSTANCE;
    }
}
