package android.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs REST requests: HMAC-SHA1 over the path and the body bytes. init, called once at start with
 * the app's package path, sets the key.
 */
public class Signature {

    private static final String ALGORITHM = "HmacSHA1";
    private static final String APP_KEY = "caslink";

    private static volatile byte[] key;

    private Signature() {
    }

    /**
     * The key is a digest of the app key and the package file's name, so every install of the same
     * package signs alike.
     */
    public static void init(String packagePath) {
        String name = packagePath == null ? "" : packagePath.substring(packagePath.lastIndexOf('/') + 1);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(APP_KEY.getBytes(StandardCharsets.UTF_8));
            key = digest.digest(name.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] sign(byte[] path, byte[] body) {
        byte[] signKey = key != null ? key : APP_KEY.getBytes(StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(signKey, ALGORITHM));
            mac.update(path);
            if (body != null) {
                mac.update(body);
            }
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
