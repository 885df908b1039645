/*
 * Plugs into TLS connections as a HostnameVerifier. Whether a server certificate is accepted for a
 * host is left entirely to the module's verifyHostname.
 */
package android.utils.imagecache;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Stateless singleton; it delegates each decision to JalrovikGlideModule.verifyHostname.
 */
final class SafeHostnameVerifier implements HostnameVerifier {

    private static final SafeHostnameVerifier INSTANCE = new SafeHostnameVerifier();

    private SafeHostnameVerifier() {
    }

    public static HostnameVerifier getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return JalrovikGlideModule.verifyHostname(hostname, session);
    }
}
