/*
 * Runs only when apply.set is non-null. It wraps that set in a new ItemSet, records it in
 * apply.hashSet under the key from context slot 0, and publishes it as Subscription(current, -1).
 */
package unnamed;

import java.util.Set;

// Stores a set built from the context's current set under the first argument and publishes it
public final class TopKAggregator extends FlagField {
    public static final TopKAggregator INSTANCE = new TopKAggregator(0, 1, 1);

    @Override
    public void execute(Context context, Emitter emitter, Ctx ctx, ApplyContext apply, ItemSource itemSource) {
        Disposable2 key = (Disposable2) context.get(0);
        Set source = (Set) apply.set;
        // Without a source set, nothing is recorded or published.
        if (source == null) {
            return;
        }
        ItemSet current = new ItemSet(source);
        HashedSet accum = (HashedSet) apply.hashSet;
        // The HashedSet is created on first use and stored back on apply, so later runs add to the
        // same map.
        if (accum == null) {
            long[] empty = LongArrays.EMPTY;
            accum = new HashedSet();
            apply.hashSet = accum;
        }
        accum.put(key, current);
        ((Publisher) apply.publisher).publish(new Subscription(current, -1));
    }

    public TopKAggregator(int first, int second, int third) {
        super(first, second, third);
    }
}
