/*
 * A metric task that fetches its node's result and wraps any exception from getResult in a
 * ConnectResult with code 2. It puts the result into the coordinator's completed queue only while
 * the node is among the active nodes, and always returns -1.
 */
package unnamed;

public final class ReschedulingTask extends NamedMetric {
    public final ScheduledNode owner2;
    public final TaskCoordinator queue;

    @Override
    public final long computeValue() {
        try {
            ScheduledNode node = this.owner2;
            ConnectResult result;
            try {
                result = node.getResult();
            } catch (Throwable error) {
                result = new ConnectResult(node, error, 2);
            }
            TaskCoordinator coordinator = this.queue;
            if (coordinator.activeNodes.contains(node)) {
                // A result for a node already gone from activeNodes is dropped here, not queued.
                coordinator.completed.put(result);
            }
            return -1;
        } catch (Throwable error) {
            // passes checked exceptions through without declaring them
            throw sneakyThrow(error);
        }
    }

    /**
     * The cast to the erased type T lets any throwable escape as unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public ReschedulingTask(String name, ScheduledNode node, TaskCoordinator coordinator) {
        super(name);
        this.owner2 = node;
        this.queue = coordinator;
    }
}
