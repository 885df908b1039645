/*
 * Root HTTP observer that records a request's outcome in one Message per instance. arg1 carries
 * the status: 200 on success, the HTTP code on an HTTP error, and 500 on an exception. obj carries
 * the parsed RestMessage, the raw error body or the throwable. The data bundle carries the
 * security key that was current when the observer was built. A static ModuleContainer shared by
 * all instances receives notifications for 401 and 410 responses, and it must be set before errors
 * occur or those notifications are skipped.
 */
package com.valvirex.android.httpobserver;

import android.log.L;
import android.os.Message;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.jalrovik.net.http.BaseHttpObserver;
import com.jalrovik.net.manager.RestManager;

import retrofit2.HttpException;

import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public abstract  class ModuleHttpObserver<T> extends BaseHttpObserver<T> {


    private static final String TAG = "ModuleHttpObserver";

    /**
     * Bundle key under which the session's security key travels with the reply.
     */
    public static final String SESSION = "session";

    private ModuleTag fromTag;

    private ModuleTag toTag;

    private Message message;

    /**
     * Shared by every observer; it stays null until setContainer is called.
     */
    private static ModuleContainer container;

    public static ModuleContainer getContainer() {
        return container;
    }

    public static void setContainer(ModuleContainer container) {
        ModuleHttpObserver.container = container;
    }

    public ModuleHttpObserver(ModuleTag fromTag, ModuleTag toTag, String disposeKey) {
        super(disposeKey);
        this.fromTag = fromTag;
        this.toTag = toTag;
        // One Message is obtained per observer and filled in place by the callbacks below.
        this.message = Message.obtain();
        // The session (security key) that the request is made in; the business module drops the
        // reply once that session has ended.
        this.message.getData().putString(SESSION, RestManager.getSecurityKey());
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Sends nothing when no container is set. Only codes 401 and 410 produce notifications, each
     * as a new Message sent from fromTag to toTag.
     */
    private void handlerHttpException(HttpException httpException) {
        if(container == null) {
            L.w(TAG, "container is null!");
            return;
        }
        // 401: tell the container that the security key is invalid
        if(httpException.code() == 401) {
            Message notifyLogoutMsg = Message.obtain();
            notifyLogoutMsg.what = Msg.Push.WS_KICKED_OUT;
            notifyLogoutMsg.arg1 = R.string.dialog_kicked_out_security_key_invalid;
            container.sendMessage(fromTag, toTag, notifyLogoutMsg);
        }
        // 410 sends WS_MUST_UPDATE, with no arg1 set.
        if(httpException.code() == 410) {
            Message notifyLogoutMsg = Message.obtain();
            notifyLogoutMsg.what = Msg.Push.WS_MUST_UPDATE;
            container.sendMessage(fromTag, toTag, notifyLogoutMsg);
        }
    }

    @Override
    public void onNext(T t, boolean isMain) {
        // Only the status is set on success; obj keeps whatever it held before.
        this.message.arg1 = 200;
    }

    @Override
    public void onHttpError(HttpException httpException, String errorBody, boolean shouldExtractData) {
        L.e(TAG, "disposeKey:" + getDisposeKey() +",httpError:" + JsonUtils.toJson(httpException));
        this.handlerHttpException(httpException);
        // The status becomes the HTTP code, for example 404, so receivers that test for 200 treat
        // the reply as a failure.
        this.message.arg1 = httpException.code();
        // With extraction on, the body is parsed into a RestMessage whose error code receivers can
        // read; otherwise obj holds the body string unchanged.
        if(shouldExtractData) {
            this.message.obj = JsonUtils.fromJson(errorBody, RestMessage.class);
        } else {
            this.message.obj = errorBody;
        }

    }

    @Override
    public void onException(Throwable e) {
        L.e(TAG, "disposeKey:" + getDisposeKey() +",onException:" + JsonUtils.toJson(e));
        // Exceptions are reported as status 500, with the throwable itself as obj.
        this.message.arg1 = 500;
        this.message.obj = e;
    }



}
