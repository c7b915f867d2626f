/*
 * Per-worker record of a count starting at 0, its own TaskQueue and its ThreadExecutor;
 * SHARED_POOL is shared by all instances.
 */
package unnamed;

public final class WorkerState {
    public static final KindDispatcher SHARED_POOL = new KindDispatcher(0x16);

    public int count;
    public final TaskQueue pending;
    public final ThreadExecutor executor;

    public WorkerState(ThreadExecutor executor) {
        this.count = 0;
        this.pending = new TaskQueue();
        this.executor = executor;
    }
}
