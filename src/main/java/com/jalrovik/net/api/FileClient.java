/*
 * Reaches arbitrary URLs in two ways: DynamicUrlApi methods, whose Retrofit Response is mapped
 * through ResponseUnwrapFunction, and execute methods, which run a hand-built OkHttp Request
 * through restApi.newCall and one of the call-executor singletons on the io scheduler, emitting
 * the raw okhttp3.Response. The shared DynamicUrlApi service is built once in the constructor,
 * while getByUrlWithTimeouts builds a new one on each call.
 */
package com.jalrovik.net.api;

import android.content.Context;

import io.reactivex.Observable;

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
        urlApi = restApi.createService(UrlManager.getBaseUrl(), DynamicUrlApi.class);
    }

    public Observable<Object> getByUrl(String url) {
        return urlApi.getByUrl(url)
                .map(new ResponseUnwrapFunction());
    }

    public Observable<ResponseBody> downloadByUrl(String url) {
        return urlApi.downloadByUrl(url)
                .map(new ResponseUnwrapFunction());
    }

    public Observable<Response> getStreamByUrl(String url) {
        return urlApi.getStreamByUrl(url)
                .map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getByUrlWithTimeouts(String url, long connectTimeout, long readTimeout, long writeTimeout) {
        // A fresh DynamicUrlApi service is created on every call with the given timeouts; their
        // units are those createService expects.
        return restApi.createService(UrlManager.getBaseUrl(), connectTimeout, readTimeout, writeTimeout, DynamicUrlApi.class)
                .getByUrl(url)
                .map(new ResponseUnwrapFunction());
    }

    public Observable<Object> postByUrl(String url, RequestBody requestBody) {
        return urlApi.postByUrl(url, requestBody)
                .map(new ResponseUnwrapFunction());
    }

    public Observable<Object> putByUrl(String url, RequestBody requestBody) {
        return urlApi.putByUrl(url, requestBody)
                .map(new ResponseUnwrapFunction());
    }

    public Observable<Object> deleteByUrl(String url, RequestBody requestBody) {
        return urlApi.deleteByUrl(url, requestBody)
                .map(new ResponseUnwrapFunction());
    }

    public Observable<Response> executeRequestAsBytes(Request request) {
        // newCall runs as soon as this method is called, but the Call executes only on
        // subscription, on an io thread. An OkHttp Call can be executed once, so subscribe to the
        // result only once, and close the emitted Response.
        return Observable.just(restApi.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(SecondCallExecutor.getInstance());
    }

    public Observable<Response> executeRequestAsStream(Request request) throws IOException {
        // Same flow as executeRequestAsBytes, with ThirdCallExecutor executing the Call.
        return Observable.just(restApi.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(ThirdCallExecutor.getInstance());
    }

    public Observable<Response> executeRequestAsText(Request request) throws IOException {
        return Observable.just(restApi.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(FourthCallExecutor.getInstance());
    }

    public Observable<Response> executeRequest(Request request) {
        return Observable.just(restApi.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(FirstCallExecutor.getInstance());
    }
}
