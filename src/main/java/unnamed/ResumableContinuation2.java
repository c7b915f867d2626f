/*
 * On resume, stores the incoming value, marks state, and hands itself to the dispatcher, returning
 * whatever the dispatcher returns.
 */
package unnamed;

public final class ResumableContinuation2 extends BaseContinuation {

  public Object result;
  public int state;
  public final Dispatcher dispatcher;

  @Override
  public final Object resume(Object arg) {
    this.result = arg;
    // Setting the top bit keeps the lower state bits. For example, state 1 becomes 0x80000001.
    this.state |= 0x80000000;
    return this.dispatcher.dispatch(this);
  }

  public ResumableContinuation2(Dispatcher dispatcher, BaseContinuation continuation) {
    super(continuation);
    this.dispatcher = dispatcher;
  }
}
