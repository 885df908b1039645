package com.jalrovik.net.http;

import android.log.L;

import com.jalrovik.net.util.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Observer of a REST call. Each subscription is kept under its dispose key until it ends, so it can
 * be disposed by key or all at once (on logout). HTTP errors come with their error body, and the
 * flag tells whether that body is JSON.
 */
public abstract class BaseHttpObserver<T> implements Observer<T> {

    private static final String TAG = "BaseHttpObserver";

    private static final Map<String, Disposable> disposables = Collections.synchronizedMap(new HashMap<String, Disposable>());

    private final String disposeKey;

    private Disposable disposable;

    public BaseHttpObserver(String disposeKey) {
        this.disposeKey = disposeKey;
    }

    public String getDisposeKey() {
        return disposeKey;
    }

    public abstract void onNext(T t, boolean isValid);

    public abstract void onHttpError(HttpException httpException, String errorBody, boolean isJson);

    public abstract void onException(Throwable e);

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        disposables.put(disposeKey, d);
    }

    /**
     * Values arriving here have passed the response checks, so they count as valid.
     */
    @Override
    public void onNext(T t) {
        onNext(t, true);
    }

    @Override
    public void onError(Throwable e) {
        disposables.remove(disposeKey, disposable);
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String errorBody = "";
            ResponseBody body = httpException.response() == null ? null : httpException.response().errorBody();
            if (body != null) {
                try {
                    errorBody = body.string();
                } catch (IOException ex) {
                    L.e(TAG, ex);
                }
            }
            onHttpError(httpException, errorBody, StringUtils.isJson(errorBody));
        } else {
            onException(e);
        }
    }

    @Override
    public void onComplete() {
        disposables.remove(disposeKey, disposable);
    }

    public static void removeAndDispose(String disposeKey) {
        Disposable d = disposables.remove(disposeKey);
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    public static void removeAndDisposeAll() {
        synchronized (disposables) {
            for (Disposable d : disposables.values()) {
                if (!d.isDisposed()) {
                    d.dispose();
                }
            }
            disposables.clear();
        }
    }
}
