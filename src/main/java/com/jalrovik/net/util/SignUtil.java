/*
 * Appends a Base64 "sign" query parameter computed from a request's path with its query and at
 * most the first 100 body bytes. Entry points accept a String, URI or OkHttp HttpUrl. With a
 * non-empty client secret the signature is SHA-256 over path, secret and body prefix; otherwise it
 * is the Signature.sign result over path and body prefix. Before signing, "phone=+" in the path
 * text becomes "phone=%2B". The existing query is kept and sign is appended last, so the signed
 * text never contains the sign parameter itself.
 */
package com.jalrovik.net.util;

import android.log.L;
import android.util.Base64;
import android.utils.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.HttpUrl;

/**
 * Signature Utility Class
 */
public class SignUtil {

    private static final String TAG = "SignUtil";
    /**
     * Longer bodies are signed only on their first 100 bytes: a 250-byte body contributes bytes
     * 0–99, and a 100-byte body is used whole.
     */
    private static final int MAX_SIGN_BODY_LENGTH = 100;

    private static Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Appends a "sign" query parameter; with a client secret the signature is a SHA-256 digest.
     */
    public static URI signUri(String url, byte[] body, String clientSecret) {
        // A null or empty secret selects the secretless signature.
        if (StringUtils.isEmpty(clientSecret)) {
            return  signUri2(URI.create(url), body);
        }else {
            return  signUri2(URI.create(url), body,clientSecret);
        }
    }

    /**
     * Always uses the secretless signature.
     */
    public static URI signUri(String url,byte[] body) {
        return  signUri2(URI.create(url), body);
    }

    public static URI signUri(URI uri, byte[] body) {
        return signUri2(uri, body);
    }

    /**
     * Passes null for an empty secret; signRequest2 then chooses the algorithm by the same
     * emptiness test.
     */
    public static HttpUrl signRequest(HttpUrl request,byte[] body,String secret){
        if (StringUtils.isEmpty(secret)) {
            return signRequest2(request, body,null);
        }else {
            return signRequest2(request, body,secret);
        }
    }

    public static URI signUri(URI uri, byte[] body, String clientSecret) {
        if (StringUtils.isEmpty(clientSecret)) {
            return signUri2(uri, body);
        }else {
            return signUri2(uri, body,clientSecret);
        }
    }

    private static HttpUrl signRequest2(HttpUrl request,byte[] body,String secret){
        HttpUrl.Builder builder = request.newBuilder();
        boolean present = request.encodedQuery() != null;
        // The signed text is the encoded path plus "?query" when a query exists, e.g.
        // /v1/items?id=7.
        String path = request.encodedPath() + (present ? "?" + request.encodedQuery() : "");
        path = encodePhonePlus(path);
        byte[] signature = StringUtils.isEmpty(secret)? computeSignature(path, body) : computeSha256Digest(path, body, secret);
        // The parameter is appended after the existing ones, and NO_WRAP keeps the Base64 value
        // free of line breaks.
        builder.addEncodedQueryParameter("sign", Base64.encodeToString(signature, Base64.NO_WRAP));
        return builder.build();
    }

    private static URI signUri2(URI uri, byte[] body) {
        boolean present = uri.getRawQuery() != null;
        // Raw, still percent-encoded path and query are signed, so the signed text matches the
        // characters that are sent.
        String path = uri.getRawPath() + (present ? "?" + uri.getRawQuery() : "");
        path = encodePhonePlus(path);
        byte[] signature = computeSignature(path, body);
        String query = "sign=" + Base64.encodeToString(signature, Base64.NO_WRAP);
        // The existing query stays first and sign is joined with '&', so "a=1" becomes
        // "a=1&sign=…".
        if (present) {
            query = uri.getRawQuery().concat("&").concat(query);
        }
        try {
            // The parts are already encoded: the one-string constructor keeps them, where the
            // constructor taking parts would encode each '%' a second time.
            uri = new URI(uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath() + "?" + query
                    + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment()));
        } catch (URISyntaxException ex) {
            // If rebuilding fails, the unsigned input URI is returned.
            L.e(TAG, ex);
        }
        return uri;
    }

    private static URI signUri2(URI uri, byte[] body,String clientSecret) {
        // getQuery() is null exactly when getRawQuery() is, so this presence test matches the raw
        // test in the secretless variant.
        boolean present = uri.getQuery() != null;
        // This variant signs the decoded path with the raw query, and rebuilds the URI from
        // the raw parts.
        String path = uri.getPath() + (present ? "?" + uri.getRawQuery() : "");
        path = encodePhonePlus(path);
        byte[] digest = computeSha256Digest(path, body, clientSecret);
        String query = "sign=" + Base64.encodeToString(digest, Base64.NO_WRAP);
        if (present) {
            query = uri.getRawQuery().concat("&").concat(query);
        }
        try {
            uri = new URI(uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath() + "?" + query
                    + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment()));
        } catch (URISyntaxException ex) {
            // If rebuilding fails, the unsigned input URI is returned.
            L.e(TAG, ex);
        }
        return uri;
    }

    private static String encodePhonePlus(String queryUrl){
        // This is a literal replace, not a regex: every "phone=+" changes, e.g. phone=+12 becomes
        // phone=%2B12, and other '+' characters stay.
        return queryUrl.replace("phone=+","phone=%2B");
    }

    // Signs the path together with at most the first MAX_SIGN_BODY_LENGTH body bytes
    private static byte[] computeSignature(String path, byte[] body) {
        byte[] url = path.getBytes(UTF8);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A null body is signed as an empty byte array.
            if (body != null) {
                if (body.length >= MAX_SIGN_BODY_LENGTH) {
                    out.write(body, 0, MAX_SIGN_BODY_LENGTH);
                }else {
                    out.write(body);
                }
            }
        } catch (IOException e) {
            L.e(e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] signBody = out.toByteArray();
        // The path bytes and the body prefix are passed to Signature.sign separately, not
        // concatenated.
        return Signature.sign(url,signBody);
    }

    // SHA-256 over path, secret and at most the first MAX_SIGN_BODY_LENGTH body bytes
    private static byte[] computeSha256Digest(String path, byte[] body,String clientSecret) {
        byte[] url = path.getBytes(UTF8);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The order is path, then secret, then body prefix; changing it changes every digest.
            out.write(url);
            // Callers reach this only with a non-empty secret, so clientSecret is non-null here.
            out.write(clientSecret.getBytes(UTF8));
            if (body != null) {
                if (body.length >= MAX_SIGN_BODY_LENGTH) {
                    out.write(body, 0, MAX_SIGN_BODY_LENGTH);
                }else {
                    out.write(body);
                }

            }
        } catch (IOException e) {
            L.e(e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] signBody = out.toByteArray();

        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(signBody);
            // A SHA-256 digest is 32 bytes, which Base64 encodes as 44 characters.
            return sha256.digest();
        } catch (NoSuchAlgorithmException e) {
            L.e(e.getMessage());
        }
        // Reached only when no SHA-256 provider exists.
        return null;
    }

}
