package unnamed;

public final class perm_root implements ComposeAction {
    @Override
    public final Object invoke(Object sender, Object arg1, Object arg2) {
        // Sets "root" unconditionally, whatever the current mode is.
        PermissionManager.setMode("root");
        return UnitValue.INSTANCE;
    }
}
