/*
 * Continuation frame for awaitAndRelease that stores the resumed result, a label and state kept
 * between resumptions.
 */
package unnamed;

public final class CoroutineState extends BaseContinuation {
    public Object result;
    public int label;
    public Gate requirements;
    public Slot entry;
    public OwnerRef owner;

    public CoroutineState(Continuation2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit of label is set before awaitAndRelease is re-entered with this frame.
        this.label |= Integer.MIN_VALUE;
        return MiscUtils.awaitAndRelease(null, null, null, null, this);
    }
}
