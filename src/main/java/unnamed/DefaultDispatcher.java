/*
 * Exposes one shared dispatcher, built in the static initializer over a TaskScheduler sized from
 * SchedulerDefaults. It hands every dispatched block to that scheduler and refuses to be closed.
 */
package unnamed;

public final class DefaultDispatcher extends CloseableBase {
  public static final DefaultDispatcher INSTANCE;

  static {
    int corePoolSize = SchedulerDefaults.corePoolSize;
    int maxPoolSize = SchedulerDefaults.maxPoolSize;
    long idleWorkerKeepAliveNs = SchedulerDefaults.idleWorkerKeepAliveNs;
    String schedulerName = SchedulerDefaults.schedulerName;

    DefaultDispatcher instance = new DefaultDispatcher();
    instance.scheduler = new TaskScheduler(idleWorkerKeepAliveNs, corePoolSize, maxPoolSize, schedulerName);

    INSTANCE = instance;
  }

  public TaskScheduler scheduler;

  @Override
  public final BaseDispatcher limitedParallelism(int parallelism) {
    ComposeHelpers.checkParallelism(parallelism);
    // A limit at or above corePoolSize returns this dispatcher unchanged, and smaller limits go to
    // the base class's limited view.
    return parallelism >= SchedulerDefaults.corePoolSize ? this : super.limitedParallelism(parallelism);
  }

  @Override
  public final void close() {
    throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
  }

  @Override
  public final void dispatch(Transformable context, Runnable block) {
    // dispatch and dispatchYield differ only in the int passed to schedule: 6 here and 2 in
    // dispatchYield.
    TaskScheduler.schedule(this.scheduler, block, 6);
  }

  @Override
  public final void dispatchYield(Transformable context, Runnable block) {
    TaskScheduler.schedule(this.scheduler, block, 2);
  }

  @Override
  public final String toString() {
    return "Dispatchers.Default";
  }
}
