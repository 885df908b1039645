/*
 * Accepts a server only when the first certificate in its chain encodes to exactly the bytes of
 * the websocket.cer resource beside this class, which is reread on every check.
 */
package vulture.module.websocket;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

final class PinnedTrustManager implements X509TrustManager {

	protected byte[] loadPinnedCertificate() {
		byte[] cert = null;
		try (InputStream ins = getClass().getResourceAsStream("websocket.cer")) {
			// The buffer is sized from available() and read until it is full or the stream ends.
			// After an IOException a null or partly filled array is returned, and the match fails.
			cert = new byte[ins.available()];
			int off = 0;
			int n;
			while (off < cert.length && (n = ins.read(cert, off, cert.length - off)) > 0) {
				off += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cert;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

		if (chain != null && chain.length > 0) {
			byte[] cert = chain[0].getEncoded();
			if (Arrays.equals(loadPinnedCertificate(), cert)) {
				return;
			}
		}
		throw new CertificateException("verify server certificate failed.");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
