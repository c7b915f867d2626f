package unnamed;

public final class PermissionResultHandler {
    public static void onPermissionResult(int requestCode, int result) {
        // Other request codes are ignored and leave the callback in place.
        if (requestCode == 10086) {
            boolean granted = result == 0;
            Logger2.log("I", "Root: permission " + (granted ? "GRANTED" : "DENIED"));
            RootAccessApi rootAccessApi = RootUtil.callback;
            if (rootAccessApi != null) {
                rootAccessApi.onResult(granted);
            }
            // Clearing it after delivery makes the callback fire at most once.
            RootUtil.callback = null;
        }
    }
}
