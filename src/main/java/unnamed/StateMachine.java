/*
 * Holds fixed flags and collaborators plus two lazily created collections. ensureInitialized
 * creates the deque with capacity 4 and the SmallSet, and it must run before reset, which clears
 * both.
 */
package unnamed;

import java.util.ArrayDeque;

public class StateMachine {

    public final boolean strict, verbose;
    public final TreeOps config;
    public final AppHelpers listener;
    public final RouteBuilder handler;
    public ArrayDeque pending; // lazy-init
    public SmallSet buffer;
    public int depth;

    public StateMachine(
            final boolean strict, final boolean verbose, final boolean lazy,
            final TreeOps config,
            final AppHelpers listener,
            final RouteBuilder handler) {
        this.strict = strict;
        this.verbose = verbose;
        this.config = config;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * The base behaviour admits every pair of tokens.
     */
    public boolean accepts(final Token current, final Token value) {
        return true;
    }

    public final void reset() {
        pending.clear();
        buffer.clear();
    }

    public final void ensureInitialized() {
        // Existing collections are kept, so repeated calls never discard pending or buffered
        // state.
        if(pending == null) pending = new ArrayDeque(4);
        if(buffer == null) {
            int limit = SmallSet.SIZE_LIMIT;
            buffer = SmallSets.create();
        }
    }
}
