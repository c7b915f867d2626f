/*
 * Continuation that, when resumed, stores the result in value, sets bit 31 of stateFlags and
 * re-enters owner.resumeAt, passing itself as the last argument.
 */
package unnamed;

public final class ContinuationCall extends BaseContinuation {

  public final ContinuationOwner owner;
  public int stateFlags;
  public ContinuationFrame frame;
  public Object value;

  public ContinuationCall(ContinuationOwner owner, BaseContinuation parent) {
    super(parent);
    this.owner = owner;
  }

  @Override
  public final Object resume(Object result) {
    value = result;
    stateFlags |= 1 << 31;
    return owner.resumeAt(0L, null, this);
  }
}
