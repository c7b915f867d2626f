package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Field a must stay a volatile int named "a", or UPDATER fails.
 */
public final class AtomicCounter {
   public static final AtomicIntegerFieldUpdater UPDATER = AtomicIntegerFieldUpdater.newUpdater(AtomicCounter.class, "a");
   // looked up by name through UPDATER
   public volatile int a;
}
