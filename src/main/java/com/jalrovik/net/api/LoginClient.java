package com.jalrovik.net.api;

import android.content.Context;

import io.reactivex.z;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.RequestBody;

import com.jalrovik.net.client.BaseApiManager;
import com.jalrovik.net.manager.UrlManager;

public class LoginClient extends BaseApiManager {
    private LoginApi loginApi;

    /**
     * Same as the two-argument constructor, with interceptors passed as null.
     */
    public LoginClient(Context context) {
        this(context,null);
    }

    public LoginClient(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
        // UrlManager.getBaseUrl() is read once, here, when the client is built.
        loginApi = ServiceFactory.createService(UrlManager.getBaseUrl(), LoginApi.class);
    }

    public z<Object> encryptLogin(String customizedKey, RequestBody requestBody) {
        return loginApi.encryptLogin(customizedKey, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> anonymousLogin(RequestBody requestBody) {
        return loginApi.anonymousLogin(requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> postToUrl(String url, RequestBody requestBody) {
        return loginApi.postToUrl(url, requestBody).u(new ResponseUnwrapFunction());
    }

    /**
     * tag is sent as the "phone" parameter and type as "verificationCode". Retrofit
     * percent-encodes both.
     */
    public z<Object> getVerificationCode(String tag, String type) {
        return loginApi.getVerificationCode(tag, type).u(new ResponseUnwrapFunction());
    }
}
