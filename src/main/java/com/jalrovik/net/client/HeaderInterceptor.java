package com.jalrovik.net.client;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class HeaderInterceptor implements Interceptor {

    /**
     * Custom header that carries the value passed to setUserAgent, which may be null; null goes
     * out as an empty value.
     */
    private static final String USER_AGENT_HEADER = "n-ua";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
    private static final String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";
    private static final String JSON_MEDIA_TYPE = "application/json";
    private static final String GZIP_ENCODING = "gzip";
    private static final String UTF8_CHARSET = "UTF-8";

    private String userAgent;

    public HeaderInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Content-Type is added to every request, including ones without a body. The
        // Accept-Language value turns a locale such as zh_CN into zh-CN. Accept-Encoding is left
        // to OkHttp, which asks for gzip itself and then unzips the answer.
        Request original = chain.request();
        Request.Builder requestBuilder = original
                .newBuilder()
                .addHeader(USER_AGENT_HEADER, userAgent == null ? "" : userAgent)
                .addHeader("Accept", JSON_MEDIA_TYPE)
                .addHeader("Accept-Charset", UTF8_CHARSET)
                .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                .addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
