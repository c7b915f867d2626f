/*
 * A node contract that exposes its parent, timer, cancellation state, failure and result.
 */
package unnamed;

public interface ScheduledNode {
    ScheduledNode getParent();

    NodeTimer getTimer();

    boolean isCancelled();

    ConnectResult getFailure();

    void cancel();

    ConnectResult getResult();
}
