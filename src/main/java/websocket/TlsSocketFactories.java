/*
 * Builds a TLS socket factory; the nulls passed to init pick the platform's default key managers,
 * trust managers and random source.
 */
package websocket;

import java.security.GeneralSecurityException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

/**
 * Socket factory for wss connections.
 */
final class TlsSocketFactories {

    private TlsSocketFactories() {
    }

    static SocketFactory createSocketFactory() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return context.getSocketFactory();
    }
}
