/*
 * HTTP observer for the business module that, on failure, reports to its ThreadedHandler and then
 * disposes itself. The message status and payload are filled by ModuleHttpObserver before it is
 * sent. onNext is not overridden here, so subclasses decide when a success is delivered.
 */
package com.valvirex.android.httpobserver;

import android.log.L;
import android.utils.ThreadedHandler;

import retrofit2.HttpException;

import vulture.module.base.ModuleTag;

public abstract class BusinessHttpObserver<T> extends ModuleHttpObserver<T> {

    private static final String TAG = "BusinessHttpObserver";

    private ThreadedHandler handler;

    public BusinessHttpObserver(String disposeKey) {
        // Routes container notifications to the activity proxy module by default.
        this(ModuleTag.ACTIVITY_PROXY_MODULE, disposeKey);
    }

    /**
     * It is not recommended to call this constructor here. After sending the handler, please set the message what in time.
     */
    public BusinessHttpObserver(ThreadedHandler handler, String disposeKey) {
        this(disposeKey);
        this.handler = handler;
        L.w(TAG, "message what not set!");
    }

    /**
     * It is recommended to use this constructor.
     */
    public BusinessHttpObserver(ThreadedHandler handler, String disposeKey, int what) {
        this(disposeKey);
        this.handler = handler;
        this.getMessage().what = what;
    }

    /**
     * The business module becomes the source tag, and the tag given here becomes the destination.
     */
    public BusinessHttpObserver(ModuleTag fromTag, String disposeKey) {
        super(ModuleTag.BUSINESS_MODULE, fromTag, disposeKey);
    }


    @Override
    public void onException(Throwable throwable) {
        // super runs first so that arg1 and obj are already set when the message is posted; the
        // subscription is disposed afterwards.
        super.onException(throwable);
        sendMessage();
        removeAndDispose(getDisposeKey());
    }

    @Override
    public void onHttpError(HttpException httpException, String errorBody, boolean shouldExtractData) {
        super.onHttpError(httpException, errorBody, shouldExtractData);
        // For 204 or 205 no message is posted, but the subscription is still disposed.
        if(httpException.code() == 204 || httpException.code() == 205) {
            L.i(TAG, "http code 204 205 do not send message!");
        } else {
            sendMessage();
        }
        removeAndDispose(getDisposeKey());
    }


    public void sendMessage(){
        if(this.handler != null) {
            this.handler.sendMessage(this.getMessage());
        }
    }

}
