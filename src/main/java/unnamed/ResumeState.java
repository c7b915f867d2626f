/*
 * Continuation frame for a suspended call on bb that keeps the progress label, an m30 iterator and
 * the last resumed result. p hands the frame back to owner.a.
 */
package unnamed;

public final class ResumeState extends Continuation3 {
    public int label;
    public m30 iterator;
    public Object result;
    public final bb owner;

    public ResumeState(bb owner, Continuation3 continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the resumed result and re-enters the suspended call.
    @Override
    public final Object p(Object result) {
        this.result = result;
        // Setting the sign bit marks the label while its lower bits stay intact.
        this.label |= Integer.MIN_VALUE;
        return this.owner.a(this);
    }
}
