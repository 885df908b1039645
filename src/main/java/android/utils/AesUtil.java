package android.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for the app's QR codes: one side encrypts with padKey(), the scanning
 * side decrypts with the same key.
 */
public class AesUtil {

    private static final String KEY = "caslink";
    private static final int KEY_LENGTH = 16;
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AesUtil() {
    }

    /**
     * The app's key, zero-padded (or cut) to 16 bytes.
     */
    public static byte[] padKey() {
        return Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), KEY_LENGTH);
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return doFinal(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return doFinal(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] doFinal(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
