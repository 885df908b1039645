/*
 * Appends a fixed map of query parameters to every request URL; built with the no-arg constructor
 * the map stays null and requests pass through unchanged.
 */
package com.jalrovik.net.client;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http请求，添加请求参数的拦截器。
 */
public class QueryParamInterceptor implements Interceptor {

    private Map<String, String> queryParams;

    public QueryParamInterceptor(){

    }

    public QueryParamInterceptor(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        if (queryParams != null) {
            HttpUrl httpUrl = original.url();
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (String key:queryParams.keySet()) {
                // Values are added as already encoded and beside any existing parameter of the
                // same name, in the map's key order.
                builder.addEncodedQueryParameter(key, queryParams.get(key));
            }

            httpUrl = builder.build();
            Request request = original.newBuilder().url(httpUrl).build();
            return chain.proceed(request);
        }

        return chain.proceed(original);
    }
}
