/*
 * Builds a connection object from a dispatcher, a session, a pending result, options, two
 * transforms, a mapper, two addresses and a handler. The constructor creates a ProtocolSession for
 * the addresses and session and an rb0 output part, then stores the output part in the attributes
 * registry under rb0.H. The accessors return these pieces, and getParameters asks the
 * ProtocolSession's m().
 */
package unnamed;

import java.net.SocketAddress;

public final class ServerConnector implements ResultProvider, s74 {
    public final Dispatcher2 context;
    public final KeyedRegistry2 attributes;
    public final Transformable handler;
    public final ProtocolSession paramsProvider;
    public final rb0 outputPart;

    public ServerConnector(Dispatcher2 context, ManagedSession session, PendingResult pendingResult, ua0 options, Transformable firstTransform, Transformable secondTransform, up0 mapper, SocketAddress localAddress, SocketAddress remoteAddress, Transformable handler) {
        // Each getClass() call throws NullPointerException at once on a null argument; mapper and
        // both addresses are not checked.
        context.getClass();
        session.getClass();
        pendingResult.getClass();
        options.getClass();
        firstTransform.getClass();
        secondTransform.getClass();
        handler.getClass();
        this.context = context;
        this.attributes = new KeyedRegistry2(1);
        this.handler = handler;
        // Both parts receive this while construction is still running; context, attributes and
        // handler are assigned before this reaches them.
        this.paramsProvider = new ProtocolSession(this, localAddress, remoteAddress, pendingResult, session);
        this.outputPart = new rb0(this, options, pendingResult, firstTransform, secondTransform, mapper);
        // Registered after outputPart exists, so a lookup under rb0.H yields the same object that
        // e() returns.
        this.attributes.put2(rb0.H, this.outputPart);
    }

    @Override
    public final KeyedRegistry2 getAttributes() {
        return this.attributes;
    }

    @Override
    public final Transformable getResult() {
        return this.handler;
    }

    @Override
    public final Dispatcher2 p() {
        return this.context;
    }

    @Override
    public final ContentProvider e() {
        return this.outputPart;
    }

    @Override
    public final b84 f() {
        return this.paramsProvider;
    }

    @Override
    public final j44 getParameters() {
        return this.paramsProvider.m();
    }
}
