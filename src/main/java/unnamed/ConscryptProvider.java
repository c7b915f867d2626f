/*
 * Adapts an SSL socket only when the platform adapters report support and Conscrypt recognizes the
 * socket as its own.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptProvider implements SocketAdapter {
	@Override
	public final SslSocketHandler configure(SSLSocket sslSocket) {
		return new PlatformAdapters();
	}

	@Override
	public final boolean matchesSocket(SSLSocket sslSocket) {
		return PlatformAdapters.isSupported && Conscrypt.isConscrypt(sslSocket);
	}
}
