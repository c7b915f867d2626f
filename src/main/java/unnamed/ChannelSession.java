/*
 * Holds the fixed inputs for one channel and builds a Session from them on demand, rebuilding it
 * when updateSource sees a new direction or a stale session.
 */
package unnamed;

import java.util.List;

public final class ChannelSession {
    public final ChannelOwner owner;
    public final Context2 sourceFactory;
    public final boolean flag;
    public final Slot config;
    public final SessionListener listener;

    // Mutable state
    public LayoutDirection lastSource;
    public Session session;

    public final int maxSize = Integer.MAX_VALUE;
    public final int minSize = 1;
    public final int level = 1;
    /**
     * Shared empty list handed to every Session that updateSource builds.
     */
    public final List items = EmptyList.INSTANCE;

    public ChannelSession(ChannelOwner owner, Context2 sourceFactory, boolean enabled,
                          Slot config, SessionListener listener, int unused) {
        this.owner = owner;
        this.sourceFactory = sourceFactory;
        this.flag = enabled;
        this.config = config;
        this.listener = listener;
    }

    public final void updateSource(LayoutDirection direction) {
        Session session = this.session;
        // Direction is compared by reference, so passing the same value keeps the current session.
        // A missing session or a true isStale forces a rebuild even when the direction is
        // unchanged.
        boolean replace = session == null || direction != lastSource || session.isStale();
        if (replace) {
            lastSource = direction;
            Context2 source = JsonUtil.createSource(sourceFactory, direction);
            session = new Session(owner, source, items, config, listener);
            this.session = session;
        }
    }
}
