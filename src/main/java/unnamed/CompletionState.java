/*
 * Carries an optional Throwable cause; two shared instances, flagged and notFlagged, exist unless
 * CompletionFlags.noSharedInstances is set, in which case both stay null.
 */
package unnamed;

public final class CompletionState {
  public static CompletionState flagged;
  public static CompletionState notFlagged;
  public final Throwable cause;

  static {
    if (CompletionFlags.noSharedInstances) {
      notFlagged = null;
      flagged = null;
    } else {
      notFlagged = new CompletionState(null, false);
      flagged = new CompletionState(null, true);
    }
  }

  public CompletionState(Throwable th, boolean z) {
    this.cause = th;
  }
}
