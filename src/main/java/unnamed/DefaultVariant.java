/*
 * Final concrete subclass of TaskQueueBase that declares no members of its own.
 */
package unnamed;

public final class DefaultVariant extends TaskQueueBase {
}
