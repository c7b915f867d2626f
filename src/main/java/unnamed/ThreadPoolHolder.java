/*
 * Lazily created process-wide instance built with double-checked locking on a volatile field.
 */
package unnamed;

import java.util.concurrent.Executors;

public final class ThreadPoolHolder extends RectFactory {
    /**
     * volatile lets the unsynchronized first read see a fully constructed instance.
     */
    public static volatile ThreadPoolHolder instance;
    public final Object lock;

    // Mode 1 holds a plain lock object; any other mode holds a mode-1 instance instead.
    public ThreadPoolHolder(int i) {
        switch (i) {
            case 1:
                lock = new Object();
                // Mode 1 starts a fixed pool of four threads from NamedThreadFactory(0).
                Executors.newFixedThreadPool(4, new NamedThreadFactory(0));
                return;
            default:
                lock = new ThreadPoolHolder(1);
                return;
        }
    }

    /**
     * The second check inside the class lock ensures concurrent first callers create only one
     * instance, which is always built in mode 0.
     */
    public static ThreadPoolHolder getInstance() {
        ThreadPoolHolder threadPoolHolder = instance;
        if (threadPoolHolder != null) {
            return threadPoolHolder;
        }
        synchronized (ThreadPoolHolder.class) {
            ThreadPoolHolder threadPoolHolder2 = instance;
            if (threadPoolHolder2 != null) {
                return threadPoolHolder2;
            }
            ThreadPoolHolder threadPoolHolder3 = new ThreadPoolHolder(0);
            instance = threadPoolHolder3;
            return threadPoolHolder3;
        }
    }
}
