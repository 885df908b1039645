/*
 * Logs every callback and does nothing else. Failures and HTTP errors go to the error log under
 * its tag. Each delivered value is serialized with JsonUtils and logged at info level. The loading
 * text is handed unchanged to the superclass.
 */
package com.jalrovik.net.http;

import android.log.L;

import com.valvirex.json.JsonUtils;

import retrofit2.HttpException;

public class DefaultHttpObserver<T> extends BaseHttpObserver<T> {

    private static final String TAG = "DefaultHttpObserver";

    public DefaultHttpObserver(String loadingText) {
        super(loadingText);
    }

    @Override
    public void onException(Throwable e) {
        L.e(TAG,e);
    }

    @Override
    public void onHttpError(HttpException httpException, String errMsg, boolean connectFailed) {
        L.e(TAG,httpException);
    }

    @Override
    public void onNext(T t, boolean isValid) {
        L.i(TAG, JsonUtils.toJson(t));
    }
}
