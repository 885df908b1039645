/*
 * Declares the Retrofit contract for user, nemo, membership, profile, favorites and scheduling
 * endpoints, which UserRestClient wraps one to one. Every method yields an Observable of a
 * Retrofit Response, and each {placeholder} must match its @Path name exactly. Most paths start
 * with a slash and resolve from the host root, replacing the base URL's path; NEMO_DISPLAYNAME and
 * NEMO_ADMIN do not, so with a base path of /api/, nemo/5/displayName becomes
 * /api/nemo/5/displayName while /nemo/5/config stays /nemo/5/config.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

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

interface UserApi {
    String USER = "/user/{userId}/nemos/{deviceId}";
    String NEMO_DISPLAYNAME = "nemo/{nemoId}/displayName";
    String NEMO_CONFIG = "/nemo/{nemoId}/config";
    String MEMBER_AUTHORITY = "/authority/{nemoId}/memberType/{memberType}/memberId/{memberId}";
    /**
     * CIRCLE_OF_NEMO and CIRCLE_OF_NEMO_TYPE share the shape /circleofnemo/x/member/y but name the
     * segments differently; deleteNemoMember fills them with deviceId then userId.
     */
    String CIRCLE_OF_NEMO = "/circleofnemo/{deviceId}/member/{userId}";
    String CIRCLE_OF_NEMO_TYPE = "/circleofnemo/{nemoId}/member/{memberId}";
    String OPERATION_ACTIVITY = "/operation_activity";
    String NEMO_ADMIN = "nemo/{nemoId}/admin/{newAdminId}";
    String UNBOUND_NEMO_FAVORITES = "/unboundnemo/favorites";
    String NEMO_AVATOR = "/nemo/{nemoId}/avatar";
    /**
     * The trailing slash stays in the request path.
     */
    String USER_PROFILE = "/userprofile/";
    String USER_PROFILE_AVATAR = "/profilePicture/{userId}";
    /**
     * REQUEST_V1 and NEMO_REQ differ only in the first segment, nemoreq versus nemo; requestType
     * is a path segment, not a query value.
     */
    String REQUEST_V1 = "/nemoreq/{requestType}/nemo_number/{nemoNumber}";
    String NEMO_REQ = "/nemo/{requestType}/nemo_number/{nemoNumber}";
    String QUERY_NEMO_BY_NUMBER = "/nemo_number/{nemoNumber}";
    String USER_BINDDEVICE = "/users/{userId}/addOrBindNemoByCode";
    String GET_SYSTEMTOUSER = "/systemtouser";
    String SERVER_CONFIG = "/getServerConfig";
    String USER_CONFIG = "/user/{userId}/config";
    /**
     * The first segment of this path is the user id itself.
     */
    String USER_LOGOUT = "/{userId}/logout";
    String EMAIL_BIND = "/email/bind";
    String PUSHED_ACTIVITY = "/pushedactivity/{urlId}";
    String GET_SCHEDULED_MEETINGS = "/scheduledMeetings";

    @GET(SERVER_CONFIG)
    Observable<Response<Object>> getServerConfig();

    @GET(USER_CONFIG)
    Observable<Response<Object>> getUserConfig(@Path("userId") long userId);

    @GET(PUSHED_ACTIVITY)
    Observable<Response<Object>> getPushedActivity(@Path("urlId") String urlId);

    @DELETE(USER)
    Observable<Response<Object>> deleteUserNemo(@Path("userId") long userId, @Path("deviceId") long deviceId);

    @POST(USER_BINDDEVICE)
    Observable<Response<Object>> addOrBindNemoByCode(@Path("userId") long userId, @Body RequestBody requestBody);

    @POST(NEMO_DISPLAYNAME)
    Observable<Response<Object>> updateNemoDisplayName(@Path("nemoId") long nemoId, @Body RequestBody requestBody);

    @POST(REQUEST_V1)
    Observable<Response<Object>> submitNemoRequest(@Path("requestType") String requestType, @Path("nemoNumber") String nemoNumber, @Body RequestBody requestBody);

    @POST(NEMO_REQ)
    Observable<Response<Object>> updateNemoRequest(@Path("requestType") String requestType, @Path("nemoNumber") String nemoNumber, @Body RequestBody requestBody);

    @GET(QUERY_NEMO_BY_NUMBER)
    Observable<Response<Object>> getNemoByNumber(@Path("nemoNumber") String nemoNumber);

    @POST(CIRCLE_OF_NEMO_TYPE)
    Observable<Response<Object>> updateNemoMemberType(@Path("nemoId") long nemoId, @Path("memberId") long memberId, @Query(value = "type", encoded = true) String type, @Body RequestBody requestBody);

    @POST(NEMO_AVATOR)
    Observable<Response<Object>> updateNemoAvatar(@Path("nemoId") long nemoId, @Body RequestBody requestBody);

    @GET(GET_SCHEDULED_MEETINGS)
    Observable<Response<Object>> getScheduledMeetings();

    @DELETE(CIRCLE_OF_NEMO)
    Observable<Response<Object>> deleteNemoMember(@Path("deviceId") long deviceId, @Path("userId") long userId);

    @PUT(USER_PROFILE)
    Observable<Response<Object>> updateUserProfile(@Body RequestBody requestBody);

    @POST(NEMO_CONFIG)
    Observable<Response<Object>> updateNemoConfig(@Path("nemoId") long nemoId, @Body RequestBody requestBody);

    /**
     * Retrofit applies this Content-Type to the request body, overriding whatever media type the
     * passed RequestBody carries, and the response comes back as a raw ResponseBody.
     */
    @Headers("Content-Type:image/png")
    @POST(USER_PROFILE_AVATAR)
    Observable<Response<ResponseBody>> uploadProfilePicture(@Path("userId") long userId, @Body RequestBody requestBody);

    @POST(NEMO_ADMIN)
    Observable<Response<Object>> setNemoAdmin(@Path("nemoId") long nemoId, @Path("newAdminId") long newAdminId, @Body RequestBody requestBody);

    @POST(MEMBER_AUTHORITY)
    Observable<Response<Object>> updateMemberAuthority(@Path("nemoId") long nemoId, @Path("memberType") String memberType, @Path("memberId") long memberId, @Body RequestBody requestBody);

    /**
     * The key is sent as the customizedkey query parameter without re-escaping; a null key leaves
     * it out.
     */
    @PUT(EMAIL_BIND)
    Observable<Response<Object>> bindEmail(@Query(value = "customizedkey", encoded = true) String key, @Body RequestBody requestBody);

    @GET(UNBOUND_NEMO_FAVORITES)
    Observable<Response<Object>> getUnboundNemoFavorites();

    /**
     * This DELETE has no body; both ids travel in the query string rather than the path.
     */
    @DELETE(UNBOUND_NEMO_FAVORITES)
    Observable<Response<Object>> deleteUnboundNemoFavorite(@Query(value = "fileId", encoded = true) long fileId, @Query(value = "userId", encoded = true) long userId);

    /**
     * Logout is a POST whose path begins with the user id.
     */
    @POST(USER_LOGOUT)
    Observable<Response<Object>> logoutUser(@Path("userId") long userId, @Body RequestBody requestBody);

    @GET(OPERATION_ACTIVITY)
    Observable<Response<Object>> getOperationActivities();

    @GET(GET_SYSTEMTOUSER)
    Observable<Response<Object>> getSystemToUser();
}
