/*
 * Logs, then asks RootUtil for root with a callback when root is not yet granted, and otherwise
 * flushes pending work at once.
 */
package unnamed;

public final class RootAuthorizer {
  public static void authorize() {
    Log2.log("I", "Root: legacy binder callback ignored");
    Invokable invokable = RootUtil.callback;
    if (!RootUtil.isRootGranted()) {
      Log2.log("I", "Root: using su authorization");
      RootUtil.requestRoot(new TypeAdapterDispatch(19));
      return;
    }
    RootUtil.flushPending();
  }
}
