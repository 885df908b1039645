/*
 * Rebuilds each request URL from headers: HostName picks a base URL from UrlManager, RestVersion
 * picks a REST path, then the original path, query, fragment and credentials are appended.
 */
package com.jalrovik.net.client;

import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求url重写拦截器
 * 通过在自定义header中添加指示符，将url重写为最终形式
 *
 */
class HostRewriteInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();

        // 重写最终请求的url
        HttpUrl.Builder builder;
        // 从自定义头中获取hostName
        final String hostName = request.header("HostName");
        // With a HostName value the looked-up URL's own path is kept and the REST path goes after
        // it; otherwise only the request's scheme, host and port survive.
        if (!StringUtils.isEmpty(hostName)) {
            String hostUrl = UrlManager.getInstance().getHostByName(hostName);
            HttpUrl newUrl = HttpUrl.parse(hostUrl);
            if (newUrl == null) {
                // Thrown when UrlManager gives a string that HttpUrl cannot parse.
                throw new IllegalArgumentException(hostName + "对应的host地址不合法:" + hostUrl);
            }

            builder = newUrl.newBuilder();
        } else {
            builder = new HttpUrl.Builder()
                    .scheme(httpUrl.scheme())
                    .host(httpUrl.host())
                    .port(httpUrl.port());
        }

        // 设置rest路径
        final String restKey = request.header("RestVersion");
        if (StringUtils.isNotEmpty(restKey)) {
            if ((!restKey.equals("EMPTY")))// 值为 EMPTY 时不设置rest路径
            {
                String restPath = UrlManager.getInstance().getRestPath(restKey);
                builder.addEncodedPathSegments(restPath);
            }
        } else {
            builder.addEncodedPathSegments("api/rest/v3/en");
        }

        // 添加额外的子资源路径
        for (int i = 0; i < httpUrl.pathSegments().size(); i++) {
            builder.addEncodedPathSegment(httpUrl.encodedPathSegments().get(i));
        }

        // These overwrite any query, fragment or credentials the HostName URL carried, so only the
        // request's own values remain.
        builder.encodedPassword(httpUrl.encodedPassword())
                .encodedUsername(httpUrl.encodedUsername())
                .encodedQuery(httpUrl.encodedQuery())
                .encodedFragment(httpUrl.encodedFragment());

        httpUrl = builder.build();

        request = request.newBuilder().url(httpUrl).build();
        return chain.proceed(request);
    }
}
