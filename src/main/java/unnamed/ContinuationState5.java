/*
 * Carries a paused step's saved state and, on resume, records the incoming result, sets the sign
 * bit of the flags, and passes itself back to the dispatcher to continue.
 */
package unnamed;

import java.util.Iterator;

public final class ContinuationState5 extends BaseContinuation {
    public final Dispatcher dispatcher;
    public Object resumeValue;
    public Iterator iterator;
    public int index;
    public int stateFlags;

    public ContinuationState5(Dispatcher dispatcher, BaseContinuation completion) {
        super(completion);
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object resume(Object result) {
        this.resumeValue = result;
        // Set the sign bit of the state flags before dispatching again.
        this.stateFlags |= Integer.MIN_VALUE;
        // The dispatcher's return value goes straight back to whoever called resume.
        return this.dispatcher.dispatch(this);
    }
}
