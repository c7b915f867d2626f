/*
 * Holds the label bits and saved values of a suspended SuspendSteps.execute call across
 * suspension. Resuming stores the outcome in lastResult and calls execute again with this object
 * as its last argument.
 */
package unnamed;

public final class ContinuationState2 extends BaseContinuation {
  public Object lastResult;
  public int labelBits;
  public CallbackHandle callback;
  public StateHandle state;
  public TargetHandle target;
  public float progress;
  public SinkHandle sink;
  public ScopeHandle scope;

  public ContinuationState2(Continuation2 continuation) {
    super(continuation);
  }

  // Stores the result and re-enters the suspended function.
  @Override
  public Object resumeWith(Object outcome) {
    this.lastResult = outcome;
    labelBits |= Integer.MIN_VALUE;
    Object result = SuspendSteps.execute(null, 0L, null, this);
    return result;
  }
}
