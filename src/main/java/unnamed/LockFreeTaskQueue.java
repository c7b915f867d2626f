/*
 * A lock-free task queue kept as a chain of QueueCore segments, with the current segment in one
 * volatile field. enqueue, dequeue and close read that core with a volatile Unsafe read and act on
 * it. When the core cannot serve the call, they swing the field to the core's next() with a
 * compare-and-swap and try again.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public class LockFreeTaskQueue {
    public static final AtomicReferenceFieldUpdater _cur$volatile$FU = AtomicReferenceFieldUpdater
            .newUpdater(LockFreeTaskQueue.class, Object.class, "_cur$volatile");
    /**
     * Offset of _cur$volatile used by the Unsafe volatile reads and compare-and-swaps. A missing
     * field becomes an ExceptionInInitializerError at class load.
     */
    public static final long CUR_OFFSET;

    private volatile Object _cur$volatile = new QueueCore(8, false);

    static {
        try {
            CUR_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(LockFreeTaskQueue.class.getDeclaredField("_cur$volatile"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final boolean enqueue(Runnable task) {
        while (true) {
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            long offset = CUR_OFFSET;
            QueueCore queue = (QueueCore) unsafe.getObjectVolatile(this, offset);
            int result = queue.addTask(task);

            // Codes from addTask: 0 returns true, 1 moves to the next core and retries, 2 returns
            // false, and any other code retries on whatever core is current.
            if (result == 0) {
                return true;
            }
            if (result == 1) {
                QueueCore newQueue = queue.next();
                Unsafe casUnsafe;
                // move on to the next core unless another thread already did
                do {
                    casUnsafe = UnsafeAccess.UNSAFE;
                } while (!casUnsafe.compareAndSwapObject(this, CUR_OFFSET, queue, newQueue)
                        && casUnsafe.getObjectVolatile(this, offset) == queue);
            } else if (result != 2) {
                continue;
            } else {
                return false;
            }
        }
    }

    public final void close() {
        while (true) {
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            long offset = CUR_OFFSET;
            QueueCore queue = (QueueCore) unsafe.getObjectVolatile(this, offset);

            // close itself only moves forward: it keeps replacing the current core with next()
            // until the current core reports closed.
            if (queue.isClosed()) {
                return;
            }

            QueueCore newQueue = queue.next();
            Unsafe casUnsafe;
            do {
                casUnsafe = UnsafeAccess.UNSAFE;
            } while (!casUnsafe.compareAndSwapObject(this, CUR_OFFSET, queue, newQueue)
                    && casUnsafe.getObjectVolatile(this, offset) == queue);
        }
    }

    public final int size() {
        QueueCore queue = (QueueCore) UnsafeAccess.UNSAFE.getObjectVolatile(this, CUR_OFFSET);
        // Subtraction binds tighter than &, so the result is (upper minus lower) masked to 30
        // bits, which survives wraparound. Lower 5 and upper 12 give 7; lower 0x3ffffffe and upper
        // 1 give 3.
        long state = QueueCore.STATE_UPDATER.get(queue);
        // difference of the two 30-bit counters packed into the state
        return 0x3fffffff & (int) ((state & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & state);
    }

    public final Object dequeue() {
        while (true) {
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            long offset = CUR_OFFSET;
            QueueCore queue = (QueueCore) unsafe.getObjectVolatile(this, offset);

            Object result = queue.takeTask();
            // Every value other than the CLOSED sentinel goes straight back to the caller. On
            // CLOSED the field moves to the next core and the take is tried again.
            if (result != QueueCore.CLOSED) {
                return result;
            }

            QueueCore newQueue = queue.next();
            Unsafe casUnsafe;
            do {
                casUnsafe = UnsafeAccess.UNSAFE;
            } while (!casUnsafe.compareAndSwapObject(this, CUR_OFFSET, queue, newQueue)
                    && casUnsafe.getObjectVolatile(this, offset) == queue);
        }
    }
}
