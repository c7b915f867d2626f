/*
 * Holds continuation state for the suspending PathBuilder.build call, with fields that keep values
 * across suspension.
 */
package unnamed;

import java.util.ArrayList;

public final class ComputeContinuation extends BaseContinuation {
    public Object result;
    public int resumeState;
    public int count;
    public final PathBuilder owner;
    public int position;

    public ArrayList items;
    public PathTarget target;
    public int index;
    public int depth;
    public PathNode2 source;
    public double endValue;
    public EntryState entryState;
    public double startValue;
    public int step;

    public ComputeContinuation(PathBuilder pathBuilder, BaseContinuation v) {
        super(v);
        this.owner = pathBuilder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of resumeState, then re-enters build with null and zero arguments while
        // passing this continuation along.
        this.resumeState |= Integer.MIN_VALUE;
        return owner.build(null, 0, null, 0.0, this);
    }

}
