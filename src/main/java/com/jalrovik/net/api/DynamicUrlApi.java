/*
 * Declares Retrofit methods that take the target URL per call through @Url instead of a fixed
 * path, so one service can reach any endpoint; FileClient wraps them.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * 按完整地址发送请求的接口：
 * getByUrl：发送get方式请求
 * postByUrl：发送post方式请求
 * downloadByUrl：发送get方式请求，返回原始响应体
 * deleteByUrl：发送delete方式请求
 * putByUrl：发送put方式请求
 */
public interface DynamicUrlApi {

    @GET
    Observable<Response<Object>> getByUrl(@Url String url);

    @POST
    Observable<Response<Object>> postByUrl(@Url String url, @Body RequestBody body);

    @GET
    Observable<Response<ResponseBody>> downloadByUrl(@Url String url);

    @HTTP(method = "DELETE", hasBody = true)
    Observable<Response<Object>> deleteByUrl(@Url String url, @Body RequestBody body);

    @GET
    Observable<Response<okhttp3.Response>> getStreamByUrl(@Url String url);

    @PUT
    Observable<Response<Object>> putByUrl(@Url String url, @Body RequestBody body);
}
