/*
 * Base for business HTTP observers that keeps an optional ThreadedHandler and leaves error
 * delivery to subclasses. Unlike BusinessHttpObserver, it neither sends its message nor disposes
 * itself on errors; subclasses call sendMessage when they are ready. The constructors fix the
 * business module as the source tag passed to ModuleHttpObserver.
 */
package com.valvirex.android.httpobserver;

import android.log.L;
import android.utils.ThreadedHandler;

import retrofit2.HttpException;

import vulture.module.base.ModuleTag;

public abstract  class BaseBusinessHttpObserver<T> extends ModuleHttpObserver<T> {

    private static final String TAG = "BaseBusinessHttpObserve";

    private ThreadedHandler handler;

    /**
     * Routes container notifications to the activity proxy module by default.
     */
    public BaseBusinessHttpObserver(String disposeKey) {
        this(ModuleTag.ACTIVITY_PROXY_MODULE, disposeKey);
    }

    /**
     * The business module is passed as the source tag, and the tag given here becomes the
     * destination for the 401 and 410 notifications.
     */
    public BaseBusinessHttpObserver(ModuleTag fromTag, String disposeKey) {
        super(ModuleTag.BUSINESS_MODULE, fromTag, disposeKey);
    }

    /**
     * It is not recommended to call this constructor here. After sending the handler, please set the message what in time.
     */
    public BaseBusinessHttpObserver(ThreadedHandler handler, String disposeKey) {
        this(disposeKey);
        this.handler = handler;
        L.w(TAG, "message what not set!");
    }

    /**
     * It is recommended to use this constructor.
     */
    public BaseBusinessHttpObserver(ThreadedHandler handler, String disposeKey, int what) {
        this(disposeKey);
        this.handler = handler;
        // Sets what on the shared message so the receiving handler can tell this request's reply
        // apart from others.
        this.getMessage().what = what;
    }

    public BaseBusinessHttpObserver(ModuleTag fromTag, ModuleTag toTag, String disposeKey) {
        super(fromTag, toTag, disposeKey);
    }

    @Override
    public void onHttpError(HttpException httpException, String errorBody, boolean shouldExtractData) {
       super.onHttpError(httpException, errorBody, shouldExtractData);
    }


    @Override
    public void onNext(T t, boolean isMain) {
        super.onNext(t, isMain);
    }

    @Override
    public void onException(Throwable throwable) {
        super.onException(throwable);
    }

    /**
     * Without a handler this does nothing. Each call posts the same Message instance built in
     * ModuleHttpObserver.
     */
    public void sendMessage(){
        if(this.handler != null) {
            this.handler.sendMessage(this.getMessage());
        }
    }

}
