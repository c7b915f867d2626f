/*
 * Continuation that stores the value it is resumed with, marks itself in flags, and hands itself
 * to its owner's process method, returning whatever that call returns.
 */
package unnamed;

public final class ContinuationWrapper extends BaseContinuation {

    public Object result;

    public int flags;

    public final CoroutineOwner owner;

    public ContinuationWrapper(CoroutineOwner owner, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = owner;
    }

    @Override
    public final Object resume(Object result) {
        this.result = result;
        // Sets only the sign bit and keeps the other flag bits, so owner.process sees the mark on
        // this same call.
        this.flags |= 0x80000000;
        var process = owner.process(this);
        return process;
    }
}
