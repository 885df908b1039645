/*
 * Gives URL-addressed access to RestManager. Several methods return RestManager's Observable
 * unchanged for the caller to subscribe to. The get, post, put and delete ForResult methods
 * instead subscribe immediately through subscribeResult. That method runs the request on the io
 * scheduler, observes it on the main thread and answers the given handler with BS_COMMON_RESPONSE.
 * The caller's flag goes in arg2 and the reply, shaped by cls or finalObject, goes in obj.
 */
package com.valvirex.android.account;

import android.utils.ThreadedHandler;

import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.jalrovik.net.manager.RestManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CustomRestAccessor {
    private static final String LOG_TAG = "CustomRest";

    private ThreadedHandler handler;

    private static class CustomRestAccessorHolder {
        private static final CustomRestAccessor INSTANCE = new CustomRestAccessor();
    }

    public static CustomRestAccessor getInstance() {
        return CustomRestAccessorHolder.INSTANCE;
    }

    private CustomRestAccessor() {
    }

    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    /**
     * Issues a GET request. Like the other ForResult methods it always returns null; the result
     * arrives only through the handler message.
     */
    public <T> T getForResult(ThreadedHandler handler, String path, int flag, Object finalObject, Class<T> cls) {
        Observable<Object> observable = RestManager.getInstance().getByUrl(path);
        return subscribeResult(observable, handler, path, flag, finalObject, cls);
    }

    public Observable<Object> queryWithParam(String url, long connectTimeout) {
        // Only the connect timeout comes from the caller; the other two timeout arguments are
        // passed as 0L.
        return RestManager.getInstance().getByUrlWithTimeouts(url, connectTimeout, 0L, 0L);
    }

    public Observable<Object> getByUrl(String url) {
        return RestManager.getInstance().getByUrl(url);
    }

    public Observable<Response> sendRequest(Request request) {
        return RestManager.getInstance().sendRequest(request);
    }

    public Observable<ResponseBody> getDownload(String url) {
        return RestManager.getInstance().downloadByUrl(url);
    }

    public Observable<Response> getFile(String url) {
        return RestManager.getInstance().getStreamByUrl(url);
    }

    /**
     * This call is fire-and-forget, tagged with the path. Both subscription and observation stay
     * on io because no handler or main-thread work follows.
     */
    public void sendBody(String path, RequestBody body) {
        RestManager.getInstance().postByUrl(path,body).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BusinessHttpObserver<Object>(path) {

                });
    }

    public Observable<Response> uploadBody(Request request) {
        return RestManager.getInstance().executeRequestAsBytes(request);
    }

    public Observable<Object> postBody(String url, RequestBody body) {
        return RestManager.getInstance().postByUrl(url, body);
    }

    /**
     * Example: postForResult(h, path, body, 5, null, Foo.class) posts the body. On success h gets
     * BS_COMMON_RESPONSE with arg2 set to 5 and obj set to a Foo. On failure obj holds the raw
     * reply.
     */
    public <T> T postForResult(ThreadedHandler handler, String path, RequestBody body, int flag, Object finalObject, Class<T> cls) {
        Observable<Object> observable = RestManager.getInstance().postByUrl(path, body);
        return subscribeResult(observable, handler, path, flag, finalObject, cls);
    }

    public Observable<Object> deleteBody(String url, RequestBody body) {
        return RestManager.getInstance().deleteByUrl(url, body);
    }

    public <T> T putForResult(ThreadedHandler handler, String path, RequestBody body, int flag, Object finalObject, Class<T> cls) {
        Observable<Object> observable = RestManager.getInstance().putByUrl(path, body);
        return subscribeResult(observable, handler, path, flag, finalObject, cls);
    }

    public <T> T deleteForResult(ThreadedHandler handler, String path, RequestBody body, int flag, Object finalObject, Class<T> cls) {
        Observable<Object> observable = RestManager.getInstance().deleteByUrl(path, body);
        return subscribeResult(observable, handler, path, flag, finalObject, cls);
    }

    /**
     * Builds one observer per request, tagged with the path, and subscribes it. finalObject and
     * cls are final so the anonymous observer can read them.
     */
    private <T> T subscribeResult(Observable<Object> observable, ThreadedHandler handler, String path, int flag, final Object finalObject, final Class<T> cls) {
        BusinessHttpObserver<Object> observer = new BusinessHttpObserver<Object>(handler, path,
                Msg.Business.BS_COMMON_RESPONSE) {
            @Override
            public void onNext(Object object, boolean isSuccess) {
                super.onNext(object, isSuccess);
                if (isSuccess) {
                    // cls takes precedence. String.class yields the reply's JSON text, and any
                    // other class yields a parsed instance. With no cls, obj becomes finalObject,
                    // which may itself be null.
                    if (cls != null) {
                        if (cls == String.class) {
                            getMessage().obj = JsonUtils.toJson(object);
                        } else {
                            getMessage().obj = JsonUtils.fromJson(JsonUtils.toJson(object), cls);
                        }
                    } else if (finalObject != null) {
                        getMessage().obj = finalObject;
                    } else {
                        getMessage().obj = finalObject;
                    }
                } else {
                    // On failure obj is the raw reply, whatever cls or finalObject were.
                    getMessage().obj = object;
                }
                sendMessage();
            }
        };
        // The flag is written before subscribing, so it is in place before any callback can send
        // the message.
        observer.getMessage().arg2 = flag;
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // The generic return type only serves typing at the call site; the value is always null.
        return null;
    }
}
