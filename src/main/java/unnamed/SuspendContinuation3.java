/*
 * Continuation for ApkScanner.computeValue that stores the resumed result, sets the top bit of
 * resumeState and re-enters computeValue with 0L and itself.
 */
package unnamed;

public final class SuspendContinuation3 extends BaseContinuation {

    public int resumeState;
    public Object result;

    public final ApkScanner owner;

    public SuspendContinuation3(ApkScanner owner, BaseContinuation v) {
        super(v);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        return owner.computeValue(0L, this);
    }
}
