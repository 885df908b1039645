/*
 * Declares the Retrofit HTTP endpoints that MeetingRepository turns into an implementation with
 * restApi.createService and the base URL from UrlManager, then wraps call by call in
 * ResponseUnwrapFunction. Each method returns an RxJava Observable of the whole Retrofit Response,
 * so a non-2xx status arrives as a value for the unwrap step to turn into HttpException rather
 * than as a stream error. Paths starting with "/" resolve from the base URL's host root, while
 * getShareUrl's path has no leading slash and resolves against the base URL's own path; postToUrl
 * and postToUrl2 take a full @Url that replaces the base. Query values marked encoded = true are
 * sent exactly as given, so callers must escape them first.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import java.util.Map;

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
import retrofit2.http.Url;

/**
 * Retrofit supplies the implementation; no request is made until an Observable returned here is
 * subscribed, and each subscription issues its own request.
 */
public interface MeetingApi {

    /**
     * With encoded = true every key and value of the map is appended without escaping, so a value
     * holding "&" or "#" would break the query; MeetingRepository.getNemoPhoneCallUrl fills the
     * map. Retrofit rejects a null map value, and the fixed RestVersion header applies to this
     * request only.
     */
    @GET("/nemoPhoneCallUrl")
    @Headers("RestVersion:V4_EN")
    Observable<Response<Object>> getNemoPhoneCallUrl(@QueryMap(encoded = true) Map<String, String> map);

    /**
     * 获取云会议室成员列表
     *
     * @param roomId 云会议室id
     * @return
     */
    @GET("/page/cloudConf/members")
    Observable<Response<Object>> getCloudMeetingMembers(@Query(value = "roomId", encoded = true) String roomId);

    /**
     * callUrl is inserted unescaped, so a URL with its own "&" or "=" must be percent-encoded by
     * the caller; Retrofit leaves the parameter out entirely when callUrl is null.
     */
    @GET("/incomingcallUrlInfo")
    Observable<Response<Object>> getIncomingCallUrlInfo(@Query(value = "callUrl", encoded = true) String callUrl);

    /**
     * MeetingRepository passes its deviceId argument here.
     */
    @GET("/devices/{deviceId}/uicustomization")
    Observable<Response<Object>> getDeviceUiCustomization(@Path("deviceId") long deviceId);

    /**
     * Both query values are sent unescaped, so a cryptoKey with reserved URL characters must be
     * encoded first; the two header values are sent verbatim on every call.
     */
    @GET("/play.link")
    @Headers({"RestVersion:VOD_V#3", "HostName:VOD_BROKER"})
    Observable<Response<Object>> getPlayLink(@Query(value = "fid", encoded = true) String fId, @Query(value = "cryptoKey", encoded = true) String cryptoKey);

    @GET("/vods/meetingroom/{cmrId}")
    Observable<Response<Object>> getVodMeetingRoom(@Path("cmrId") String cmrId);

    /**
     * Adds the file id as a second path segment and sends DELETE; fileId is written in decimal,
     * e.g. cmrId "r1" and 42 give /vods/meetingroom/r1/42.
     */
    @DELETE("/vods/meetingroom/{cmrId}/{fileId}")
    Observable<Response<Object>> removeVodFromMeetingRoom(@Path("cmrId") String cmrId, @Path("fileId") long fileId);


    /**
     * 验证云会议
     *
     * @param body
     * @return
     */
    @Headers("RestVersion:V3611")
    @PUT("/cloudmeeting/validation")
    Observable<Response<Object>> validateCloudMeeting2(@Body okhttp3.RequestBody body);


    /**
     * 获取云会议号与云会议室分享链接
     *
     * @param cmrId
     * @return
     */
    @GET("cloudMeetingRooms/{cmrId}/shareUrl")
    Observable<Response<ResponseBody>> getShareUrl(@Path("cmrId") String cmrId);

    /**
     * Same PUT path and body as validateCloudMeeting2 declared above; the two differ only in that
     * one adds the RestVersion header.
     */
    @PUT("/cloudmeeting/validation")
    Observable<Response<Object>> validateCloudMeeting(@Body okhttp3.RequestBody body);


    /**
     * 申请公开会议文件链接
     *
     * @param userId
     * @return
     */
    @POST("/vod_generate_public_link/{userId}/{vodFileId}")
    Observable<Response<Object>> generatePublicLink(@Path("userId") long userId, @Path("vodFileId") long vodFileId, @Query(value = "operatorId", encoded = true) long operatorId);

    /**
     * 取消公开会议文件链接
     *
     * @param userId
     * @return
     */
    @DELETE("/vod_generate_public_link/{userId}/{vodFileId}")
    Observable<Response<Object>> revokePublicLink(@Path("userId") long userId, @Path("vodFileId") long vodFileId, @Query(value = "operatorId", encoded = true) long operatorId);


    /**
     * 获取该nemoid的收藏夹
     *
     * @param nemoId
     * @return
     */
    @GET("/favorites/{nemoId}")
    Observable<Response<Object>> getFavorites(@Path("nemoId") long nemoId);

    /**
     * 添加收藏夹
     *
     * @param nemoId
     * @param body
     * @return
     */
    @POST("/favorites/{nemoId}")
    Observable<Response<Object>> addFavorites(@Path("nemoId") long nemoId, @Body okhttp3.RequestBody body);

    /**
     * 更新收藏夹信息
     *
     * @param fileId
     * @param operatorId
     * @param body
     * @return
     */
    @PUT("/favorites/{fileId}")
    Observable<Response<Object>> updateFavorite(@Path("fileId") long fileId, @Query(value = "operatorId", encoded = true) long operatorId, @Body okhttp3.RequestBody body);

    /**
     * 删除收藏夹记录
     *
     * @param nemoId
     * @param fileId
     * @return
     */
    @DELETE("/favorites/{nemoId}")
    Observable<Response<Object>> deleteFavorite(@Path("nemoId") long nemoId, @Query(value = "fileId", encoded = true) long fileId, @Query(value = "operatorId", encoded = true) long operatorId);


    /**
     * Sends no body: the ids travel as path segments and type as an unescaped query value, e.g. 7,
     * 9 and "x" post to /circleofnemo/7/member/9?type=x.
     */
    @POST("/circleofnemo/{nemoId}/member/{memberId}")
    Observable<Response<Object>> updateCircleMember(@Path("nemoId") long nemoId, @Path("memberId") long memberId, @Query(value = "type", encoded = true) String type);

    /**
     * 上传deviceToken给服务器
     *
     * @param deviceId
     * @param deviceToken
     */
    @POST("/device/{deviceId}/token_upload")
    Observable<Response<Object>> uploadDeviceToken(@Path("deviceId") long deviceId, @Query(value = "deviceToken", encoded = true) String deviceToken);


    /**
     * 向指定url发送POST请求
     *
     * @return
     */
    @POST
    @Headers("RestVersion:EMPTY")
    Observable<Response<Object>> postToUrl2(@Url String url, @Body okhttp3.RequestBody body);

    /**
     * 向指定url发送POST请求
     *
     * @return
     */
    @POST
    @Headers("RestVersion:EMPTY")
    Observable<Response<Object>> postToUrl(@Url String url, @Body okhttp3.RequestBody body);


    /**
     * 举手
     *
     * @param meetingId
     * @param operatorId
     * @return
     */
    @POST("/page/handup")
    @Headers("RestVersion:V2")
    Observable<Response<Object>> handUp(@Query(value = "meetingId", encoded = true) String meetingId,@Query(value = "di", encoded = true) String operatorId);

    /**
     * 放下手
     *
     * @param meetingId
     * @param operatorId
     * @return
     */
    @POST("/page/handdown")
    @Headers("RestVersion:V2")
    Observable<Response<Object>> handDown(@Query("meetingId") String meetingId,@Query(value = "di", encoded = true) String operatorId);

    /**
     * 静音
     *
     * @param meetingId
     * @param operatorId
     * @return
     */
    @POST("/page/mute")
    @Headers("RestVersion:V2")
    Observable<Response<Object>> mute(@Query(value = "meetingId", encoded = true) String meetingId, @Query(value = "di", encoded = true) String operatorId);

    /**
     * 获取录制授权信息
     *
     * @param confNumber
     * @return
     */
    @GET("/recording/authorization")
    Observable<Response<Object>> getRecordingAuthorization(@Query(value = "confNumber", encoded = true) String confNumber);

    /**
     * 获取存储信息
     *
     * @param recordingUrl
     * @return
     */
    @GET("/charge/storage")
    Observable<Response<Object>> getChargeStorage(@Query(value = "recordingUrl", encoded = true) String recordingUrl);


    /**
     * 获取某账户的云会议室列表
     *
     * @param userid
     * @param privilege
     * @return
     */
    @GET("/user/{userid}/cloudMeetingRooms")
    Observable<Response<Object>> getCloudMeetingRooms(@Path("userid") long userid, @Query("privilege") long privilege);

    /**
     * 获取某账户的云会议室列表
     *
     * @param userid
     * @return
     */
    @GET("/user/{userid}/cloudMeetingRooms")
    Observable<Response<Object>> listCloudMeetingRooms(@Path("userid") long userid);

    /**
     * 查找该租户的会议室列表
     *
     * @param userId
     * @return
     */
    @GET("/meetingroom/user/{userid}")
    Observable<Response<Object>> getMeetingRoomByUser(@Path("userid") long userId);


    /**
     * 查看用户音视频录制成员列表
     *
     * @param nemoId
     * @return
     */
    @GET("/album/records/{nemoId}")
    Observable<Response<Object>> getAlbumRecords(@Path("nemoId") long nemoId);

    /**
     * 删除用户音视频录制记录
     *
     * @param nemoId
     * @return
     */
    @DELETE("/album/{nemoId}/{recordId}")
    Observable<Response<Object>> deleteAlbumRecord(@Path("nemoId") long nemoId, @Path("recordId") String recordId, @Query(value = "operatorId", encoded = true) long operatorId);


    /**
     * 直播人数
     *
     * @return
     */
    @GET("/page/liveVideo/user/count")
    @Headers("RestVersion:V3")
    Observable<Response<Object>> getLiveUserCount(@Query(value = "liveId", encoded = true) String liveId);


    /**
     * 获取当前用户的录制列表
     *
     * @return
     */
    @GET("/record_list")
    Observable<Response<Object>> getRecordList();


}
