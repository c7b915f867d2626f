/*
 * Socket adapter that never claims an SSL socket, yet still returns a new PolicyImpl handler when
 * asked to configure one.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public final class SslSocketPolicy implements SocketAdapter
{
    @Override
    public boolean matchesSocket(final SSLSocket sslSocket) {
        // Reading this static field makes sure PolicyImpl is initialised, and its value does not
        // affect the result.
        final boolean enabled = PolicyImpl.enabled;
        return false;
    }

    @Override
    public SocketHandler configure(final SSLSocket sslSocket) {
        return new PolicyImpl();
    }
}
