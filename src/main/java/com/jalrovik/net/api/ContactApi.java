/*
 * Declares the Retrofit contract for contact download, enterprise rules, friend, presence and
 * call-history endpoints; ContactClient builds its requests on it. Every method returns an
 * Observable of a Retrofit Response, so an HTTP error status arrives as an emitted Response rather
 * than as an error signal. Each {placeholder} in a path constant must match a @Path name exactly,
 * including case, or Retrofit rejects the method when it parses it.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

interface ContactApi {

    String HEADER_TYPE = "RestVersion:";

    String ENTERPRISE_RULES = "/contact/client/enterpriseRules";
    String ENTERPRISE_VERSION_INC = "/contact/client/enterpriseVersionInc";
    String DOWNLOAD_CONTACTS = "/contact/client/contact";
    String BUFFET_CONTACTS = "/buffet/contacts3";
    String CIRCLE_OF_NEMO = "/circleofnemo/{nemoId}";
    String FRIENDREQ = "/users/{userId}/friendreq";
    String FRIEND_CONTACT = "/friend/{userId}/contacts/{friendUserId}";
    String FRIEND_DEL = "/friend/{userId}/contacts/{friendId}";
    String FRIEND_INVITE = "/friendInvite/{userid}";
    String USER_BIND_DEVICE = "/users/{userid}/bindDevice";
    String USER_NEMOS = "/user/{userId}/nemos";
    String USER_USERS = "/users/query";
    String PRESENCE_QUERY = "/presence/query";
    String NEMO_REQ = "/nemoreq/{userId}";
    String USER_BUDDYLIST = "/users/{userId}/buddyList";
    String PUT_HISTORY = "/user/{userId}/callhistory";

    @Headers(HEADER_TYPE + "V3")
    @GET(ENTERPRISE_RULES)
    Observable<Response<Object>> getEnterpriseRules(@Query(value = "ruleVersion", encoded = true) String localVersion);

    @Headers(HEADER_TYPE + "V4")
    @GET(ENTERPRISE_VERSION_INC)
    Observable<Response<Object>> getEnterpriseVersionInc(@Query(value = "ruleVersion", encoded = true) int version, @Query(value = "version", encoded = true) int contactVersion, @Query(value = "enterpriseId", encoded = true) String enterpriseId);

    @Headers(HEADER_TYPE + "V5")
    @GET(DOWNLOAD_CONTACTS)
    @Streaming
    Observable<Response<ResponseBody>> downloadContacts(@Query(value = "version", encoded = true) int localVersion, @Query(value = "enterpriseId", encoded = true) String enterpriseId);

    @POST(BUFFET_CONTACTS)
    Observable<Response<Object>> uploadBuffetContacts(@Query(value = "type", encoded = true) int type, @Body RequestBody requestBody);

    @GET(CIRCLE_OF_NEMO)
    Observable<Response<Object>> getCircleOfNemo(@Path("nemoId") long nemoId);

    @GET(FRIENDREQ)
    Observable<Response<Object>> getFriendRequests(@Path("userId") long userId);

    @GET(USER_NEMOS)
    Observable<Response<Object>> getUserNemos(@Path("userId") long userId, @Query(value = "privilege", encoded = true) int privilege);

    @DELETE(FRIEND_DEL)
    Observable<Response<Object>> deleteFriendContact(@Path("userId") long userId, @Path("friendId") long friendId);

    /**
     * Map entries are sent as already-encoded query parameters, and Retrofit rejects a map holding
     * a null value.
     */
    @GET(USER_BIND_DEVICE)
    Observable<Response<Object>> bindDevice(@Path("userid") long userId, @QueryMap(encoded = true) Map<String,String> params);

    @GET(FRIEND_INVITE)
    Observable<Response<Object>> getFriendInvite(@Path("userid") long userId, @Query(value = "state", encoded = true) String requested);

    @POST(FRIEND_CONTACT)
    Observable<Response<Object>> updateFriendContact(@Path("userId") long userId, @Path("friendUserId") String friendUserId, @Query(value = "methodBy", encoded = true) String method, @Body RequestBody requestBody);

    @GET(USER_BUDDYLIST)
    Observable<Response<Object>> getBuddyList(@Path("userId") long userId, @Query(value = "state", encoded = true) String friend);

    @GET
    Observable<Response<Object>> getByUrl(@Url String contactInfoUrl);

    @PUT(PUT_HISTORY)
    Observable<Response<Object>> putCallHistory(@Path("userId") long userId, @Body RequestBody requestBody);

    @PUT(PUT_HISTORY)
    Observable<Response<Object>> postCallHistory(@Path("userId") long userId, @Body RequestBody requestBody);

    @GET(NEMO_REQ)
    Observable<Response<Object>> getNemoRequests(@Path("userId") long userId);

    @GET(PRESENCE_QUERY)
    Observable<Response<Object>> queryPresence(@Query(value = "number", encoded = true) String str);

    /**
     * Unlike the other query parameters here, phone is not marked encoded, so Retrofit escapes it
     * and a '%' in the value becomes %25.
     */
    @GET(USER_USERS)
    Observable<Response<Object>> queryUsers(@Query("phone") String phone);
}
