/*
 * Holds a lock object, a task list and a running flag. The constructor requires a non-null
 * dispatcher.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class TaskQueue {
    public final Object lock;
    public final ArrayList tasks = new ArrayList<>();

    public boolean running;

    public TaskQueue(Executor dispatcher, ComponentSupplier state) {
        Objects.requireNonNull(dispatcher);
        this.lock = new Object();
    }
}
