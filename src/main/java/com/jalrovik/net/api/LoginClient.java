/*
 * Wraps LoginApi calls, mapping each Retrofit Response through ResponseUnwrapFunction; the
 * LoginApi service is created once in the constructor.
 */
package com.jalrovik.net.api;

import android.content.Context;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.RequestBody;

import com.jalrovik.net.client.BaseApiManager;
import com.jalrovik.net.manager.UrlManager;

public class LoginClient extends BaseApiManager {
    private LoginApi loginApi;

    public LoginClient(Context context) {
        // Delegates with a null interceptor list.
        this(context,null);
    }

    public LoginClient(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
        loginApi = restApi.createService(UrlManager.getBaseUrl(), LoginApi.class);
    }

    public Observable<Object> encryptLogin(String customizedKey, RequestBody requestBody) {
        // The caller builds the body; customizedKey goes out as the customizedkey query parameter
        // without re-escaping and is left out when null.
        return loginApi.encryptLogin(customizedKey, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> anonymousLogin(RequestBody requestBody) {
        return loginApi.anonymousLogin(requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> postToUrl(String url, RequestBody requestBody) {
        // url goes through @Url, so a relative value resolves against the base URL and an absolute
        // one replaces it; the request carries the RestVersion header with value EMPTY.
        return loginApi.postToUrl(url, requestBody).map(new ResponseUnwrapFunction());
    }

    /**
     * phone is sent as the "phone" parameter and verificationCode as "verificationCode". Retrofit
     * percent-encodes both.
     */
    public Observable<Object> getVerificationCode(String phone, String verificationCode) {
        return loginApi.getVerificationCode(phone, verificationCode).map(new ResponseUnwrapFunction());
    }
}
