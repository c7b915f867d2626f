/*
 * A continuation frame for MiscUtils.runLoop. On resumption it stores the result in value, sets
 * the sign bit of flags, and re-enters runLoop with this frame.
 */
package unnamed;

public final class SuspendState extends BaseContinuation {
	public SuspendState(Continuation2 completion) {
		super(completion);
	}

	public LoopContext context;
	public Object value;
	public int flags;

	@Override
	public final Object resumeWith(Object result) {
		this.value = result;
		this.flags |= Integer.MIN_VALUE;
		return MiscUtils.runLoop(null, this);
	}
}
