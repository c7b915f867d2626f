/*
 * Handles results for request code 10086 only: it logs the grant or denial, passes the flag to
 * `RootUtil.callback` if one is set, then clears the callback so it runs once.
 */
package unnamed;

public final class PermissionResultHandler {
    public static void onPermissionResult(int requestCode, int result) {
        if (requestCode == 10086) {
            // Only 0 counts as granted.
            boolean granted = result == 0;
            Log2.log("I", "Root: permission " + (granted ? "GRANTED" : "DENIED"));
            Invokable rootAccessApi = RootUtil.callback;
            if (rootAccessApi != null) {
                rootAccessApi.invoke(granted);
            }
            RootUtil.callback = null;
        }
    }
}
