/*
 * Base class holding one Dispatcher2 fixed at construction for subclasses.
 */
package unnamed;

public abstract class DispatcherHolder {
    public final Dispatcher2 dispatcher;

    public DispatcherHolder(Dispatcher2 dispatcher2) {
        this.dispatcher = dispatcher2;
    }
}
