/*
 * Declares the Retrofit login endpoints, plain, anonymous and encrypted, all sent with PUT, plus a
 * POST to a caller-given URL and a verification-code query; LoginClient is built on it.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LoginApi {

    String LOGIN = "/login";
    String ANONYMOUS_LOGIN = "/anonymous/login";
    String ENCRYPT_LOGIN = "/encryptlogin";
    String VERIFICATION_CODE = "/verificationCode";
    String DYNAMIC_URL_EMPTY = "RestVersion:EMPTY";

    @PUT(LOGIN)
    Observable<Response<Object>> login(@Query(value = "customizedkey", encoded = true) String customizedKey, @Body RequestBody requestBody);

    @PUT(ANONYMOUS_LOGIN)
    Observable<Response<Object>> anonymousLogin(@Body RequestBody payload);

    @PUT(ENCRYPT_LOGIN)
    Observable<Response<Object>> encryptLogin(@Query(value = "customizedkey", encoded = true) String customizedKey, @Body RequestBody requestBody);

    @Headers(DYNAMIC_URL_EMPTY)
    @POST
    Observable<Response<Object>> postToUrl(@Url String url, @Body RequestBody body);

    @GET(VERIFICATION_CODE)
    Observable<Response<Object>> getVerificationCode(@Query("phone") String phone, @Query("verificationCode") String verificationCode);
}
