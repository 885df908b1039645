/*
 * Wraps LogApi calls, mapping each Retrofit Response through ResponseUnwrapFunction. The register
 * and reset-password requests share one verification-code endpoint and differ only in the action
 * value put into the query map. The LogApi service is built once in the constructor.
 */
package com.jalrovik.net.api;

import android.content.Context;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.RequestBody;

import com.jalrovik.net.client.BaseApiManager;
import com.jalrovik.net.manager.UrlManager;

public class LogClient extends BaseApiManager {
    private LogApi logApi;

    public LogClient(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
        logApi = restApi.createService(UrlManager.getBaseUrl(), LogApi.class);
    }

    public Observable<Object> getVerificationCode(String phone, String verificationCode) {
        // phone is sent as the "phone" parameter and verificationCode as "verificationCode".
        return logApi.getVerificationCode(phone, verificationCode).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> requestRegisterCode( String phone,boolean isCustomized, String customizedkey) {
        // For phone "x" this produces action=register and channel=x, plus customizedkey when
        // isCustomized; phone must be non-null, and so must customizedkey when isCustomized is
        // true, because Retrofit rejects null map values.
        Map<String, String> params = new HashMap<>();
        params.put("action", "register");
        params.put("channel", phone);
        if(isCustomized) {
            params.put("customizedkey", customizedkey);
        }
        return logApi.getVerificationCodeWithParams(params).map(new ResponseUnwrapFunction());
    }
    public Observable<Object> requestResetPassword( String phone,boolean isCustomized, String customizedkey){
        // Same map as requestRegisterCode, except that action is resetpwd.
        Map<String, String> params = new HashMap<>();
        params.put("action", "resetpwd");
        params.put("channel", phone);
        if(isCustomized) {
            params.put("customizedkey", customizedkey);
        }
        return logApi.getVerificationCodeWithParams(params).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getShareConferenceInfo(String conferenceNumber) {
        return logApi.getShareConferenceInfo(conferenceNumber).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getDeviceTmpKey(String deviceId) {
        return logApi.getDeviceTmpKey(deviceId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> reportEvent(RequestBody log) {
        return logApi.reportEvent(log).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> postNetworkTopology(RequestBody params) {
        return logApi.postNetworkTopology(params).map(new ResponseUnwrapFunction());
    }
}
