/*
 * A job-bound task that passes only the first failure it is told about to its handler and ignores
 * all later ones. An atomic flag keeps the handler to a single run even when failures arrive
 * concurrently.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class InvokeOnce extends JobBoundTask {
    public static final AtomicIntegerFieldUpdater INVOKED;
    private volatile int _invoked$volatile;
    public final Invokable handler;

    static {
        INVOKED = AtomicIntegerFieldUpdater.newUpdater(InvokeOnce.class, "_invoked$volatile");
    }

    public InvokeOnce(final Invokable handler) {
        this.handler = handler;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void onFailure(final Throwable t) {
        // compareAndSet from 0 to 1 succeeds for exactly one caller, and the flag is never reset.
        if (InvokeOnce.INVOKED.compareAndSet(this, 0, 1)) {
            this.handler.apply(t);
        }
    }
}
