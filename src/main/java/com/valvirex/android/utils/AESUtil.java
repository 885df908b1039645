/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and reading
 * unwrapped Base64 text. The constructor derives the instance key by hashing the device id joined
 * with the site id through MD5Util. Each encode or decode call builds a fresh Cipher through
 * getCipher from that key and the class-wide IV. Text encoded by one instance decodes only with an
 * instance built from the same device id and site id, and any caught failure is printed and
 * returned as null.
 */
package com.valvirex.android.utils;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * getCipher reads this on every call, and the constructor replaces it, so assigning a new
     * value later changes the key for all subsequent encode and decode calls.
     */
    public String key = "PLACEHOLDER_AES_KEY"; // 密钥

    private static final String KEY_ALGORITHM = "AES";
    private static final String ALGORITHMSTR = "AES/CBC/PKCS5Padding";
    private static final String ENCODING = "UTF-8";
    private static  final String SIGN_ALGORITHMS = "SHA1PRNG";
    /**
     * All instances share this and pass it unchanged to every cipher; CBC requires exactly 16
     * bytes here, one AES block.
     */
    private static byte[] iv = {
        (byte) 'U', (byte) 0x06, (byte) 'p', (byte) 0x16, (byte) '9', (byte) ' ', (byte) 'Z', (byte) ')',
        (byte) 'f', (byte) '}', (byte) 's', (byte) 0x07, (byte) ',', (byte) 'E', (byte) '5', (byte) 'G'
    };

    /**
     * The key text is the device id followed by the decimal site id, so deviceId "abc" with siteId
     * 12 hashes "abc12", and a null deviceId with siteId 12 hashes just "12".
     */
    public AESUtil(String deviceId, int siteId)  {
        String tempKey;
        if (deviceId==null){
            deviceId="";
        }
        tempKey = deviceId+siteId;
        key = MD5Util.MD5Encode(tempKey, ENCODING);
    }

    public String AESEncode(String content) {
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            // A null content throws NullPointerException here, and that exception is not among the
            // caught types.
            byte[] byteContent = content.getBytes(ENCODING);
            byte[] result = cipher.doFinal(byteContent);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (  InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
                | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String AESDecode(String content) {
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            // A wrong key or altered ciphertext usually ends in BadPaddingException, which is
            // caught and turns the result into null.
            byte[] byteRresult = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(byteRresult,ENCODING);
        } catch ( InvalidKeyException | NoSuchAlgorithmException |
                NoSuchPaddingException | IOException | IllegalBlockSizeException |
                BadPaddingException |InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }



    private Cipher getCipher(int cipherMode) throws NoSuchAlgorithmException, UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException{
        KeyGenerator kgen = KeyGenerator.getInstance(KEY_ALGORITHM);
        SecureRandom secureRandom = SecureRandom.getInstance(SIGN_ALGORITHMS);
        secureRandom.setSeed(key.getBytes(ENCODING));
        kgen.init(128, secureRandom);
        // AES accepts only 16, 24 or 32 byte keys, so the UTF-8 length of key decides the key
        // size; any other length makes init throw InvalidKeyException, which the callers turn into
        // null.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(ENCODING), KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
        IvParameterSpec ivlv = new IvParameterSpec(iv);
        cipher.init(cipherMode, skeySpec,ivlv);
        return cipher;
    }
}
