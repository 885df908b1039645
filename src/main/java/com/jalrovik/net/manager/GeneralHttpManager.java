/*
 * Runs OkHttp requests as RxJava Observables, with one pair of public methods per HTTP method plus
 * a file download. Each method first checks that the Request's method matches, wraps a Call in
 * Observable.just, moves subscription to the io scheduler and maps the Call through a stateless
 * mapper whose apply() calls execute() and emits the Response. The plain variants share one client
 * built in the constructor with 15-second timeouts. The WithTimeouts variants build a separate
 * client per call from the given values. downloadFile chains a second mapper that writes the body
 * to a file.
 */
package com.jalrovik.net.manager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

public class GeneralHttpManager {

    /**
     * Log tag shared with FileDownloadMapper, which logs its caught errors under it.
     */
    static final String TAG = "GeneralHttpManager";

    /**
     * 15 * 1000 = 15000 ms, used for the connect, read and write timeouts of the shared client.
     */
    private static final long TIMEOUT_MILLIS = 15 * 1000;

    /**
     * Compared with Request.method() by exact, case-sensitive equals.
     */
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_DELETE = "DELETE";
    private static final String METHOD_HEAD = "HEAD";
    private static final String METHOD_PATCH = "PATCH";

    /**
     * Created once in the constructor and reused by every method that takes no timeout arguments.
     */
    private OkHttpClient client;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and JVM class
     * initialization makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static final GeneralHttpManager INSTANCE = new GeneralHttpManager();
    }

    public static GeneralHttpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GeneralHttpManager() {
        client = buildClient(TIMEOUT_MILLIS, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
    }

    /**
     * Each client gets a logging interceptor at BODY level, added as a network interceptor, so the
     * headers and bodies of each network exchange go to HttpLogger. All three timeouts are in
     * milliseconds.
     */
    private OkHttpClient buildClient(long connectTimeoutMillis, long readTimeoutMillis, long writeTimeoutMillis) {
        HttpLoggingInterceptor.Logger logger = HttpLogger.getInstance();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(loggingInterceptor)
                .build();
    }

    public io.reactivex.Observable<Response> get(Request request) {
        // The check runs when get() is called, not on subscribe, so a wrong method throws to the
        // caller instead of arriving as onError; for example, a POST request passed here throws
        // with "method:POST".
        if (!METHOD_GET.equals(request.method())) {
            throw new IllegalArgumentException("request method is not get, method:" + request.method());
        }

        // The Call is created now, so the returned Observable holds one Call, and OkHttp lets a
        // Call execute only once; a second subscription fails with IllegalStateException.
        // execute() blocks, and just() emits on the subscribing thread, so subscribeOn moves that
        // work to the io scheduler.
        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(GetBodyMapper.getInstance());
    }

    public io.reactivex.Observable<Response> getWithTimeouts(Request request,
                                        long connectTimeoutMillis,
                                        long readTimeoutMillis,
                                        long writeTimeoutMillis) {
        if (!METHOD_GET.equals(request.method())) {
            throw new IllegalArgumentException("request method is not get, method:" + request.method());
        }

        // A new OkHttpClient per call, with its own connection pool and dispatcher, sharing
        // nothing with client. For example, (2000, 30000, 30000) gives a 2 s connect timeout and
        // 30 s read and write timeouts.
        OkHttpClient aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.Observable.just(aClient.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(GetTimeoutBodyMapper.getInstance());
    }

    /**
     * Same check, threading and single-use Call as get(); only the expected method and the mapper
     * instance differ.
     */
    public io.reactivex.Observable<Response> post(Request request) {
        if (!METHOD_POST.equals(request.method())) {
            throw new IllegalArgumentException("request method is not post, method:" + request.method());
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(PostBodyMapper.getInstance());
    }

    public io.reactivex.Observable<Response> postWithTimeouts(Request request,
                                         long connectTimeoutMillis,
                                         long readTimeoutMillis,
                                         long writeTimeoutMillis) {
        if (!METHOD_POST.equals(request.method())) {
            throw new IllegalArgumentException("request method is not post, method:" + request.method());
        }

        OkHttpClient aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.Observable.just(aClient.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(PostTimeoutBodyMapper.getInstance());
    }

    /**
     * Follows the get() pattern, checked against "PUT".
     */
    public io.reactivex.Observable<Response> put(Request request) {
        if (!METHOD_PUT.equals(request.method())) {
            throw new IllegalArgumentException("request method is not put, method:" + request.method());
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(PutBodyMapper.getInstance());
    }

    public io.reactivex.Observable<Response> putWithTimeouts(Request request,
                                         long connectTimeoutMillis,
                                         long readTimeoutMillis,
                                         long writeTimeoutMillis) {
        if (!METHOD_PUT.equals(request.method())) {
            throw new IllegalArgumentException("request method is not put, method:" + request.method());
        }

        OkHttpClient aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.Observable.just(aClient.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(PutTimeoutBodyMapper.getInstance());
    }

    /**
     * Follows the get() pattern, checked against "DELETE".
     */
    public io.reactivex.Observable<Response> delete(Request request) {
        if (!METHOD_DELETE.equals(request.method())) {
            throw new IllegalArgumentException("request method is not delete, method:" + request.method());
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(DeleteBodyMapper.getInstance());
    }

    public io.reactivex.Observable<Response> deleteWithTimeouts(Request request,
                                            long connectTimeoutMillis,
                                            long readTimeoutMillis,
                                            long writeTimeoutMillis) {
        if (!METHOD_DELETE.equals(request.method())) {
            throw new IllegalArgumentException("request method is not delete, method:" + request.method());
        }

        OkHttpClient aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.Observable.just(aClient.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(DeleteTimeoutBodyMapper.getInstance());
    }

    /**
     * Follows the get() pattern, checked against "HEAD". By HTTP rules the emitted Response
     * carries no body.
     */
    public io.reactivex.Observable<Response> head(Request request) {
        if (!METHOD_HEAD.equals(request.method())) {
            throw new IllegalArgumentException("request method is not head, method:" + request.method());
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(HeadBodyMapper.getInstance());
    }

    public io.reactivex.Observable<Response> headWithTimeouts(Request request,
                                          long connectTimeoutMillis,
                                          long readTimeoutMillis,
                                          long writeTimeoutMillis) {
        if (!METHOD_HEAD.equals(request.method())) {
            throw new IllegalArgumentException("request method is not head, method:" + request.method());
        }

        OkHttpClient aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.Observable.just(aClient.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(HeadTimeoutBodyMapper.getInstance());
    }

    /**
     * Follows the get() pattern, checked against "PATCH".
     */
    public io.reactivex.Observable<Response> patch(Request request) {
        if (!METHOD_PATCH.equals(request.method())) {
            throw new IllegalArgumentException("request method is not patch, method:" + request.method());
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(PatchBodyMapper.getInstance());
    }

    public io.reactivex.Observable<Response> patchWithTimeouts(Request request,
                                           long connectTimeoutMillis,
                                           long readTimeoutMillis,
                                           long writeTimeoutMillis) {
        if (!METHOD_PATCH.equals(request.method())) {
            throw new IllegalArgumentException("request method is not patch, method:" + request.method());
        }

        OkHttpClient aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.Observable.just(aClient.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(PatchTimeoutBodyMapper.getInstance());
    }

    /**
     * Builds its own GET request from url, so no method check is needed, and writes the body to
     * filePath. It has no subscribeOn, so the blocking execute() and the file write both run on
     * whichever thread subscribes.
     */
    public io.reactivex.Observable<Response> downloadFile(String url, String filePath) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // ResponseBodyMapper executes the Call and then FileDownloadMapper writes the body. The
        // order matters, because the second step casts its input to Response.
        return io.reactivex.Observable.just(client.newCall(request))
                .map(ResponseBodyMapper.getInstance())
                .map(FileDownloadMapper.create(filePath));
    }


}
