/*
 * Pairs a time value, handed to rq1, with a jt5 task that run() invokes; toString appends the task
 * to rq1's text.
 */
package unnamed;

public final class ScheduledRunnable extends rq1 {

    public final jt5 task;

    public ScheduledRunnable(long when, jt5 task) {
        super(when);
        this.task = task;
    }

    @Override
    public final void run() {
        task.run();
    }

    @Override
    public final String toString() {
        final String tostr = super.toString();
        return tostr + task;
    }

}
