/*
 * Continuation frame that keeps the counters, offsets, flags, output, source and pending result
 * that Comparators.R uses when it is re-entered after a suspension.
 */
package unnamed;

public final class WriteContinuation extends Continuation3 {
    public jj4 state;
    public long count;
    public long offset;
    public long length;
    public long size;
    public long limit;
    public boolean escape;
    public boolean finished;
    public Object result;
    public int label;
    public PendingResult pending;
    public Appendable output;
    public od5 source;

    // Stores the resumed result and re-enters the suspended call.
    @Override
    public final Object p(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the label while its lower bits stay intact.
        this.label |= Integer.MIN_VALUE;
        // Re-enters Comparators.R with this frame as the last argument and null, null, 0 and false
        // for the others.
        return Comparators.R(null, null, 0L, false, false, this);
    }

    public WriteContinuation(Continuation2 continuation) {
        super(continuation);
    }
}
