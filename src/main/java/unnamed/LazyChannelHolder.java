/*
 * Base call scope that keeps its context, a handle built on demand and its own settings builder
 * filled from the origin's headers.
 */
package unnamed;

public abstract class LazyChannelHolder implements CallScope {
    public final CallContext config;
    private volatile Object receiveChannel;
    public final LazyValue lazyValue;
    public final ValuesBuilder settings;

    public LazyChannelHolder(CallContext context) {
        this.config = context;
        this.receiveChannel = null;
        // The handle comes from a TaskRunner bound to this object and is produced through
        // lazyValue when getHandle is called.
        this.lazyValue = Lazies.lazyOf(ThreadSafetyMode.NONE, new TaskRunner(3, this));

        // Settings start as a fresh builder in the origin's mode; it is emptied and must be in
        // state 0 before the origin's headers are appended.
        ValuesBuilder builder = new ValuesBuilder(0, context.origin.mode);
        ValuesBuilder other = context.origin.headers;
        builder.values.clear();
        if (builder.state != 0) {
            Logger3.fail("Check failed.");
            throw null;
        }
        builder.appendAll(other);
        this.settings = builder;
    }

    @Override
    public final CallHandle getHandle() {
        return (CallHandle)this.lazyValue.getValue();
    }

    @Override
    public final InvocableElement getConfig() {
        return this.config;
    }

    @Override
    public final PendingResult getChannel() {
        // The volatile receiveChannel wins when it is set; otherwise this object must be a
        // ProtocolSession, and its callContext is returned.
        Object obj = this.receiveChannel;
        if (obj == null) {
            obj = ((ProtocolSession)this).callContext;
        }
        return (PendingResult)obj;
    }

    @Override
    public final ValuesBuilder getSettings() {
        return this.settings;
    }
}
