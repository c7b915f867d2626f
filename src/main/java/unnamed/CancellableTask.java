/*
 * Declares a task that can accept an iterator, apply, cancel and report activity.
 */
package unnamed;

public interface CancellableTask {
    boolean accept(LazyPeekIterator n);

    Applied apply();

    void cancel();

    boolean isActive();
}
