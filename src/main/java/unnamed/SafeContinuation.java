/*
 * Guards a continuation so that a value is forwarded to it at most once, using atomic
 * compare-and-set on the result field. The field starts as COROUTINE_SUSPENDED, so the first
 * resumeWith moves it to RESUMED and forwards the value to the delegate. Any later call only logs
 * an error.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeContinuation implements Continuation2, ContinuationFrame {
    public static final AtomicReferenceFieldUpdater resultUpdater = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
    public final Continuation2 delegate;
    private volatile Object result;

    public SafeContinuation(Continuation2 continuation2) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        this.delegate = continuation2;
        // Starting in the suspended state means the first resumeWith takes the forwarding branch,
        // not the storing one.
        this.result = coroutineSingletons;
    }

    @Override
    public final Transformable getContext() {
        return this.delegate.getContext();
    }

    @Override
    public final ContinuationFrame getCallerFrame() {
        Continuation2 continuation2 = this.delegate;
        if (continuation2 instanceof ContinuationFrame) {
            return (ContinuationFrame) continuation2;
        }
        return null;
    }

    @Override
    public final void resumeWith(Object obj) {
        CoroutineSingletons coroutineSingletons;
        while (true) {
            Object result = this.result;
            CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.UNDECIDED;
            // While the state is undecided, the value is stored in place instead of resuming the
            // delegate. If the swap fails because another thread changed the field, the outer loop
            // re-reads the new state.
            if (result == coroutineSingletons2) {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = resultUpdater;
                do {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, coroutineSingletons2, obj)) {
                        return;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == coroutineSingletons2);
            } else {
                coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // When the state is suspended, winning the swap to RESUMED grants the right to
                // resume the delegate, so only one caller forwards a value.
                if (result == coroutineSingletons) {
                    AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2 = resultUpdater;
                    do {
                        if (atomicReferenceFieldUpdater2.compareAndSet(this, coroutineSingletons, CoroutineSingletons.RESUMED)) {
                            this.delegate.resumeWith(obj);
                            return;
                        }
                    } while (atomicReferenceFieldUpdater2.get(this) == coroutineSingletons);
                } else {
                    // Any other state means a value was already stored or forwarded, so this call
                    // is rejected.
                    Logger3.error("Already resumed");
                    return;
                }
            }
        }
    }

    @Override
    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }
}
