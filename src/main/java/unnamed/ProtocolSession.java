/*
 * Adapts a request and its channel to the session interface: the constructor copies the request's
 * header list, addresses and method into a tb0 and a ConnectionInfo, while body, input and output
 * are wrapped in LazyValue holders over LazyInitializer kinds 0, 1 and 2. The four getters only
 * read these fields, casting each lazy value to its expected type.
 */
package unnamed;

import java.net.SocketAddress;

public final class ProtocolSession extends LazyChannelHolder {

    public final ManagedSession requestData;
    public final LazyValue bodyLazy;
    public final PendingResult callContext;
    public final tb0 headers;
    public final LazyValue inputLazy;
    public final LazyValue outputLazy;
    public final ConnectionInfo connectionInfo;

    public ProtocolSession(ServerConnector httpChannel,
                           SocketAddress local, SocketAddress remote,
                           PendingResult context, ManagedSession requestData) {
        super(httpChannel);
        this.requestData = requestData;

        this.bodyLazy = new LazyValue(new LazyInitializer(this, 0));
        this.callContext = context;

        HeaderList argumentRegistry = requestData.encoder;
        this.headers = new tb0(argumentRegistry);
        this.inputLazy = new LazyValue(new LazyInitializer(this, 1));
        this.outputLazy = new LazyValue(new LazyInitializer(this, 2));

        // localhost takes requestData.suffix and remote1 takes requestData.prefix; both go into
        // ConnectionInfo beside the socket addresses.
        String localhost = requestData.suffix.toString();
        String remote1 = requestData.prefix.toString();
        HeaderValue header = argumentRegistry.getHeader("Host");
        if (header != null) header.toString();

        s92 httpMethod = s92.GET;
        // method must be non-null, since it is the receiver of every equals call below.
        String method = requestData.settings.method;

        httpMethod = s92.GET;
        // Each branch assigns the constant it tests, so a match leaves httpMethod on that shared
        // instance; matching uses case-sensitive String.equals, so a method equal to s92.PUT.value
        // ends on s92.PUT.
        if (method.equals(httpMethod.value)) {
        } else if (method.equals((httpMethod = s92.HEAD).value)) {
        } else if (method.equals((httpMethod = s92.POST).value)) {
        } else if (method.equals((httpMethod = s92.PUT).value)) {
        } else if (method.equals((httpMethod = s92.DELETE).value)) {
        } else if (method.equals((httpMethod = s92.PATCH).value)) {
        } else if (method.equals((httpMethod = s92.OPTIONS).value)) {
        } else if (method.equals((httpMethod = s92.TRACE).value)) {
        } else if (method.equals((httpMethod = s92.CONNECT).value)) {
        } else {
            // An unmatched method string is kept as given in a fresh s92 rather than rejected.
            httpMethod = new s92(method);
        }
        this.connectionInfo =
                new ConnectionInfo(local, remote, localhost, remote1, httpMethod);
    }

    @Override
    public final ProtocolBody getBody() {
        return (ProtocolBody) bodyLazy.getValue();
    }

    @Override
    public final ConnectionDescriptor getConnectionInfo() {
        return connectionInfo;
    }

    @Override
    public final DataStream getOutput() {
        return (DataStream) outputLazy.getValue();
    }

    @Override
    public final DataStream getInput() {
        return (DataStream) inputLazy.getValue();
    }
}
