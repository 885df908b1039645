/*
 * Performs login, anonymous login and signature posting, replying to the caller's ThreadedHandler
 * with a Msg.Business code. On a successful login the reply is parsed into a LoginResponse. The
 * new user id and security key are installed in UrlManager and RestManager before the message is
 * sent, so later requests built from UrlManager.getUserId act for that user. All three methods
 * send their reply through the handler directly, with the parsed model in obj on success and the
 * raw reply in obj on failure.
 */
package com.valvirex.android.account;

import android.log.L;
import android.utils.ThreadedHandler;

import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.httpobserver.ModuleHttpObserver;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.rest.model.sign.SignResponse;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class InitManager {
    private static final String LOG_TAG = InitManager.class.getSimpleName();

    private static final String LOGIN_TAG = "login";
    private static final String ANONYMOUS_LOGIN_TAG = "anonymousLogin";
    private static final String SIGN_TAG = "sign";

    private static class InitManagerHolder {
        private static final InitManager INSTANCE = new InitManager();
    }

    public static InitManager getInstance() {
        return InitManagerHolder.INSTANCE;
    }

    private InitManager() {
    }

    /**
     * The login parameters are serialized into the body. handler, autoLogin and params are final
     * because the observer reads them when the reply arrives.
     */
    public void login(final ThreadedHandler handler, final boolean autoLogin, final LoginParams params) {
        RestManager.getInstance().encryptLogin("caslink", RequestBodies.toRequestBody(params)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, LOGIN_TAG,
                        Msg.Business.BS_LOGIN_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            LoginResponse response = JsonUtils.fromJson(JsonUtils.toJson(object),
                                    LoginResponse.class);
                            // The identity recorded on the response is the account the caller
                            // logged in with, taken from params.
                            response.setIndentity(params.getAccount());
                            // The user id is set and the services are initialized with the new
                            // security key before the message goes out, so a receiver that issues
                            // requests already uses the new session.
                            UrlManager.setUserId(response.getUserProfile().getId());
                            RestManager.getInstance().initServices(response.getSecurityKey());
                            // The answer belongs to the session that it starts.
                            getMessage().getData().putString(ModuleHttpObserver.SESSION, response.getSecurityKey());
                            getMessage().obj  = response;
                        }else{
                            getMessage().obj = object;
                        }
                        // autoLogin is added on both outcomes, so the receiver always gets back
                        // the flag it was called with.
                        getMessage().getData().putBoolean("autoLogin", autoLogin);
                        L.i(LOG_TAG, "Thread:" + Thread.currentThread().getId());
                        L.i(LOG_TAG, "msg.what:" + getMessage().what + ",msg:" + getMessage());

                        handler.sendMessage(getMessage());
                    }
                });
    }

    public void anonymousLogin(final ThreadedHandler handler, final LoginParams params) {
        // Follows the same flow as login against the anonymous endpoint, with no autoLogin flag in
        // the reply.
        RestManager.getInstance().anonymousLogin(RequestBodies.toRequestBody(params)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler,ANONYMOUS_LOGIN_TAG,
                        Msg.Business.BS_ANONYMOUS_LOGIN_RESPONSE) {
                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            LoginResponse response = JsonUtils.fromJson(JsonUtils.toJson(object),
                                    LoginResponse.class);
                            L.i(LOG_TAG, "anonymous login response is " + response.toString());
                            // The identity again comes from the account in params, not from the
                            // server reply.
                            response.setIndentity(params.getAccount());
                            UrlManager.setUserId(response.getUserProfile().getId());
                            RestManager.getInstance().initServices(response.getSecurityKey());
                            // The answer belongs to the session that it starts.
                            getMessage().getData().putString(ModuleHttpObserver.SESSION, response.getSecurityKey());
                            getMessage().obj  = response;
                        }else{
                            getMessage().obj = object;
                        }
                        handler.sendMessage(getMessage());
                    }
                });
    }

    public void sign(final ThreadedHandler handler, SignParams params) {
        // The target URL is taken from params itself, and the same params object is also
        // serialized as the body.
        RestManager.getInstance().postToUrl(params.getUrl(), RequestBodies.toRequestBody(params)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler,SIGN_TAG,
                        Msg.Business.BS_POST_SIGNATURE_RESPONSE) {
                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            // On success obj holds a SignResponse, and the reply code is
                            // BS_POST_SIGNATURE_RESPONSE.
                            getMessage().obj = JsonUtils.fromJson(JsonUtils.toJson(object),
                                    SignResponse.class);
                        }else{
                            getMessage().obj = object;
                        }
                        handler.sendMessage(getMessage());
                    }
                });
    }

}
