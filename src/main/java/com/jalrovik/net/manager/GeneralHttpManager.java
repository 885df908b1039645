package com.jalrovik.net.manager;

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.z;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide entry point for HTTP calls. Each verb method rejects a request with another method
 * before sending it. It reuses one client unless custom timeouts are given.
 */
public class GeneralHttpManager {

    static final String TAG = "GeneralHttpManager";

    /**
     * 15 * 1000 = 15000 ms, i.e. 15 s. Used for all three timeouts of the shared client.
     */
    private static final long TIMEOUT_MILLIS = 15 * 1000;

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_DELETE = "DELETE";
    private static final String METHOD_HEAD = "HEAD";
    private static final String METHOD_PATCH = "PATCH";

    private z client;

    /**
     * Holder idiom: INSTANCE, and with it the shared client, is built on the first getInstance()
     * call. JVM class initialisation makes this happen once, even with concurrent callers.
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
     * Every client built here gets a new logging interceptor over the one shared HttpLogger. All
     * three timeouts are in milliseconds.
     */
    private z buildClient(long connectTimeoutMillis, long readTimeoutMillis, long writeTimeoutMillis) {
        HttpLoggingInterceptor.a_2 logger = HttpLogger.getInstance();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger);
        loggingInterceptor.a(HttpLoggingInterceptor.Level.BODY);
        return new z.a_2()
                .a(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .b(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .c(writeTimeoutMillis, TimeUnit.MILLISECONDS)
                .b(loggingInterceptor)
                .c();
    }

    public io.reactivex.z<ad> get(ab request) {
        // The check uses String.equals, so it is case-sensitive: "get" is rejected just like
        // "POST".
        if (!METHOD_GET.equals(request.b())) {
            throw new IllegalArgumentException("request method is not get, method:" + request.b());
        }

        return io.reactivex.z.a(client.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(GetBodyMapper.getInstance());
    }

    /**
     * Builds a fresh client for this call only, so these timeouts never affect the shared 15 s
     * client or other requests.
     */
    public io.reactivex.z<ad> getWithTimeouts(ab request,
                                        long connectTimeoutMillis,
                                        long readTimeoutMillis,
                                        long writeTimeoutMillis) {
        if (!METHOD_GET.equals(request.b())) {
            throw new IllegalArgumentException("request method is not get, method:" + request.b());
        }

        z aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.z.a(aClient.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(GetTimeoutBodyMapper.getInstance());
    }

    /**
     * Same shape as get(): only an exact "POST" passes. Anything else throws
     * IllegalArgumentException before the client is used.
     */
    public io.reactivex.z<ad> post(ab request) {
        if (!METHOD_POST.equals(request.b())) {
            throw new IllegalArgumentException("request method is not post, method:" + request.b());
        }

        return io.reactivex.z.a(client.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(PostBodyMapper.getInstance());
    }

    /**
     * As with getWithTimeouts(), a new client is built per call with its own timeouts.
     */
    public io.reactivex.z<ad> postWithTimeouts(ab request,
                                         long connectTimeoutMillis,
                                         long readTimeoutMillis,
                                         long writeTimeoutMillis) {
        if (!METHOD_POST.equals(request.b())) {
            throw new IllegalArgumentException("request method is not post, method:" + request.b());
        }

        z aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.z.a(aClient.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(PostTimeoutBodyMapper.getInstance());
    }

    public io.reactivex.z<ad> put(ab request) {
        if (!METHOD_PUT.equals(request.b())) {
            throw new IllegalArgumentException("request method is not put, method:" + request.b());
        }

        return io.reactivex.z.a(client.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(PutBodyMapper.getInstance());
    }

    public io.reactivex.z<ad> putWithTimeouts(ab request,
                                         long connectTimeoutMillis,
                                         long readTimeoutMillis,
                                         long writeTimeoutMillis) {
        if (!METHOD_PUT.equals(request.b())) {
            throw new IllegalArgumentException("request method is not put, method:" + request.b());
        }

        z aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.z.a(aClient.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(PutTimeoutBodyMapper.getInstance());
    }

    public io.reactivex.z<ad> delete(ab request) {
        if (!METHOD_DELETE.equals(request.b())) {
            throw new IllegalArgumentException("request method is not delete, method:" + request.b());
        }

        return io.reactivex.z.a(client.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(DeleteBodyMapper.getInstance());
    }

    public io.reactivex.z<ad> deleteWithTimeouts(ab request,
                                            long connectTimeoutMillis,
                                            long readTimeoutMillis,
                                            long writeTimeoutMillis) {
        if (!METHOD_DELETE.equals(request.b())) {
            throw new IllegalArgumentException("request method is not delete, method:" + request.b());
        }

        z aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.z.a(aClient.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(DeleteTimeoutBodyMapper.getInstance());
    }

    /**
     * Each verb has its own mapper instance, though every mapper does the same cast and call.
     */
    public io.reactivex.z<ad> head(ab request) {
        if (!METHOD_HEAD.equals(request.b())) {
            throw new IllegalArgumentException("request method is not head, method:" + request.b());
        }

        return io.reactivex.z.a(client.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(HeadBodyMapper.getInstance());
    }

    public io.reactivex.z<ad> headWithTimeouts(ab request,
                                          long connectTimeoutMillis,
                                          long readTimeoutMillis,
                                          long writeTimeoutMillis) {
        if (!METHOD_HEAD.equals(request.b())) {
            throw new IllegalArgumentException("request method is not head, method:" + request.b());
        }

        z aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.z.a(aClient.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(HeadTimeoutBodyMapper.getInstance());
    }

    public io.reactivex.z<ad> patch(ab request) {
        if (!METHOD_PATCH.equals(request.b())) {
            throw new IllegalArgumentException("request method is not patch, method:" + request.b());
        }

        return io.reactivex.z.a(client.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(PatchBodyMapper.getInstance());
    }

    public io.reactivex.z<ad> patchWithTimeouts(ab request,
                                           long connectTimeoutMillis,
                                           long readTimeoutMillis,
                                           long writeTimeoutMillis) {
        if (!METHOD_PATCH.equals(request.b())) {
            throw new IllegalArgumentException("request method is not patch, method:" + request.b());
        }

        z aClient = buildClient(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
        return io.reactivex.z.a(aClient.a(request))
                .c(io.reactivex.f.b_2.b())
                .u(PatchTimeoutBodyMapper.getInstance());
    }

    /**
     * Has no method check and builds the request from url itself. filePath becomes the mapper's
     * target path. ResponseBodyMapper runs first, then FileDownloadMapper.
     */
    public io.reactivex.z<ad> downloadFile(String url, String filePath) {
        ab request = new ab.a_2()
                .a(url)
                .a()
                .d();
        return io.reactivex.z.a(client.a(request))
                .u(ResponseBodyMapper.getInstance())
                .u(FileDownloadMapper.create(filePath));
    }


}
