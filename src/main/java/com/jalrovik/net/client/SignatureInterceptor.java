/*
 * Signs each request URL with SignUtil from the SignKey header and a prefix of the body, then
 * sends the request to the signed URL. In RestApiClient it follows HostRewriteInterceptor, so it
 * signs the rewritten URL.
 */
package com.jalrovik.net.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.jalrovik.net.util.SignUtil;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

class SignatureInterceptor implements Interceptor {

    private static final String TAG = "SignatureInterceptor";
    private final static byte[] EMPTY_BYTES = new byte[0];

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        RequestBody body = request.body();
        String signKey = request.headers().get("SignKey");
        byte[] input = readRequestBody(body);

        // device/search 与 /verificationCode 使用另一种签名方式
        String signedUrl;
        // Plain substring tests on the whole URL, query included, choose signRequest, which takes
        // the HttpUrl; all other URLs go to signUri as a string.
        if (url.toString().contains("device/search") || url.toString().contains("/verificationCode")) {
            signedUrl = SignUtil.signRequest(url, input, signKey).toString();
        } else {
            signedUrl = SignUtil.signUri(url.toString(), input, signKey).toString();
        }
        HttpUrl newUrl = HttpUrl.parse(signedUrl);

        if (newUrl == null) {
            throw new IllegalArgumentException("sign url error:" + url.toString());
        }

        //最终url替换
        request = request.newBuilder().url(newUrl).build();
        return chain.proceed(request);
    }

    private byte[] readRequestBody(RequestBody body) throws IOException {
        byte[] output = EMPTY_BYTES;
        if (body != null) {
            // At most the first 100 bytes are signed: a 250-byte body gives 100, a 40-byte body
            // 40; an unknown length (-1) or an empty body gives no bytes.
            int size = (int) Math.min(body.contentLength(), 100);
            if (size > 0) {
                Buffer buffer = new Buffer();
                // The whole body is written into the buffer before the prefix is copied out.
                body.writeTo(buffer);
                ByteArrayOutputStream stream = new ByteArrayOutputStream(size);
                buffer.copyTo(stream, 0, size);
                output = stream.toByteArray();
                stream.close();
                buffer.close();
            }
        }
        return output;
    }

    /**
     * Gives the encoded path plus ?query when there is one, e.g. /a/b?x=1.
     */
    private String buildUrl(HttpUrl url) {
        StringBuilder builder = new StringBuilder();
        builder.append(url.encodedPath());
        if (url.querySize() > 0) {
            builder.append("?");
            builder.append(url.encodedQuery());
        }
        return builder.toString();
    }
}
