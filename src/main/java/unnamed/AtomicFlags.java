/*
 * Keeps a set of bit flags in one atomic integer so threads can set and test them without locks.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AtomicFlags implements StateValue {
    public final AtomicInteger state = new AtomicInteger(0);

    public final void addFlag(int mask) {
        int current;
        AtomicInteger atomicCounter;
        // The loop retries the compare-and-set only while no bit of mask is set yet. Once any bit
        // of mask is set, nothing is added.
        do {
            atomicCounter = state;
            current = atomicCounter.get();
        } while ((current & mask) == 0 && !atomicCounter.compareAndSet(current, current | mask));
    }

    public final boolean hasFlag(int mask) {
        return (state.get() & mask) != 0;
    }
}
