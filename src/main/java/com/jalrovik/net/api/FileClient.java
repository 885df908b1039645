package com.jalrovik.net.api;

import android.content.Context;

import io.reactivex.z;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.jalrovik.net.client.BaseApiManager;
import com.jalrovik.net.manager.UrlManager;

public class FileClient extends BaseApiManager {
    private DynamicUrlApi urlApi;

    public FileClient(Context context) {
        super(context);
        // The base URL is read once here. getByUrlWithTimeouts builds its own service per call
        // instead of using urlApi.
        urlApi = ServiceFactory.createService(UrlManager.getBaseUrl(), DynamicUrlApi.class);
    }

    public z<Object> getByUrl(String url) {
        return urlApi.getByUrl(url)
                .u(new ResponseUnwrapFunction());
    }

    public z<ResponseBody> downloadByUrl(String url) {
        return urlApi.downloadByUrl(url)
                .u(new ResponseUnwrapFunction());
    }

    /**
     * The emitted Response carries an open body, which the subscriber must close.
     */
    public z<Response> getStreamByUrl(String url) {
        return urlApi.getStreamByUrl(url)
                .u(new ResponseUnwrapFunction());
    }

    /**
     * Every call creates a new service with these timeouts, so urlApi and other requests keep
     * their own settings.
     */
    public z<Object> getByUrlWithTimeouts(String url, long connectTimeout, long readTimeout, long writeTimeout) {
        return ServiceFactory.createServiceWithTimeouts(UrlManager.getBaseUrl(), connectTimeout, readTimeout, writeTimeout, DynamicUrlApi.class)
                .getByUrl(url)
                .u(new ResponseUnwrapFunction());
    }

    public z<Object> postByUrl(String url, RequestBody requestBody) {
        return urlApi.postByUrl(url, requestBody)
                .u(new ResponseUnwrapFunction());
    }

    public z<Object> putByUrl(String url, RequestBody requestBody) {
        return urlApi.putByUrl(url, requestBody)
                .u(new ResponseUnwrapFunction());
    }

    public z<Object> deleteByUrl(String url, RequestBody requestBody) {
        return urlApi.deleteByUrl(url, requestBody)
                .u(new ResponseUnwrapFunction());
    }

    /**
     * The four execute methods differ only in which executor class they pass. Each executor runs
     * Call.execute(), which blocks its thread.
     */
    public z<Response> executeRequestAsBytes(Request request) {
        return z.a(ServiceFactory.newCall(request))
                .c(io.reactivex.f.b_2.b())
                .u(SecondCallExecutor.getInstance());
    }

    public z<Response> executeRequestAsStream(Request request) throws IOException {
        return z.a(ServiceFactory.newCall(request))
                .c(io.reactivex.f.b_2.b())
                .u(ThirdCallExecutor.getInstance());
    }

    public z<Response> executeRequestAsText(Request request) throws IOException {
        return z.a(ServiceFactory.newCall(request))
                .c(io.reactivex.f.b_2.b())
                .u(FourthCallExecutor.getInstance());
    }

    public z<Response> executeRequest(Request request) {
        return z.a(ServiceFactory.newCall(request))
                .c(io.reactivex.f.b_2.b())
                .u(FirstCallExecutor.getInstance());
    }
}
