/*
 * Exposes meeting-related HTTP calls as Observables of response bodies: each public method
 * assembles what its endpoint needs (a query map, a JSON body or a combined userId@operatorId
 * string), calls the matching MeetingApi method and maps the result through a new
 * ResponseUnwrapFunction. The Observable therefore emits the body for a successful response that
 * has content, and fails with HttpException for any other status, a null body or 204. The
 * MeetingApi instance is built once in the constructor from the inherited restApi and the base URL
 * UrlManager reports at that moment, and every method shares it.
 */
package com.jalrovik.net.api;

import android.content.Context;

import com.valvirex.json.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrovik.net.client.BaseApiManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import okhttp3.Interceptor;

public class MeetingRepository extends BaseApiManager {

    private MeetingApi api;

    /**
     * Uses restApi right after super(context) returns, so BaseApiManager must have set it up by
     * then.
     */
    public MeetingRepository(Context context) {
        super(context);
        api = restApi.createService(UrlManager.getBaseUrl(), MeetingApi.class);
    }

    public MeetingRepository(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
        api = restApi.createService(UrlManager.getBaseUrl(), MeetingApi.class);
    }

    public Observable<Object> getCloudMeetingMembers(String roomId){
        return api.getCloudMeetingMembers(roomId).map(new ResponseUnwrapFunction());
    }

    /**
     * The map is a HashMap, so parameter order in the URL is unspecified; number and areaCode go
     * out unescaped, and a null for either makes Retrofit fail the request with
     * IllegalArgumentException.
     */
    public Observable<Object> getNemoPhoneCallUrl(String number, String areaCode){
        Map<String, String> map = new HashMap<>();
        map.put("number",number);
        map.put("areaCode",areaCode);
        map.put("version","v4");
        return api.getNemoPhoneCallUrl(map).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getIncomingCallUrlInfo(String callUrl){
        return api.getIncomingCallUrlInfo(callUrl).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getDeviceUiCustomization(long deviceId) {
        return api.getDeviceUiCustomization(deviceId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getPlayLink(String fId, String cryptoKey) {
        return api.getPlayLink(fId, cryptoKey).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getVodMeetingRoom(String cmrId) {
        return api.getVodMeetingRoom(cmrId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> removeVodFromMeetingRoom(String cmrId, long fileId) {
        return api.removeVodFromMeetingRoom(cmrId, fileId).map(new ResponseUnwrapFunction());
    }

    /**
     * Sends {"number": number, "passwd": passwd} via validateCloudMeeting2, the PUT variant that
     * carries the RestVersion header.
     */
    public Observable<Object> validateCloudMeeting(String number, String passwd) {
        JsonObject json = new JsonObject();
        json.addProperty("number", number);
        json.addProperty("passwd", passwd);

        okhttp3.RequestBody body = RequestBodies.toRequestBody(json);

        return api.validateCloudMeeting2(body).map(new ResponseUnwrapFunction());
    }

    /**
     * An operatorId of 0 is replaced by userId, e.g. (5, 12, 0) sends operatorId=5 while (5, 12,
     * 8) sends operatorId=8; any other value, negatives included, passes through.
     */
    public Observable<Object> generatePublicLink(long userId, long vodFileId, long operatorId) {
        Observable<Object> result;
        if(operatorId == 0L){
            result = api.generatePublicLink(userId,vodFileId,userId).map(new ResponseUnwrapFunction());
        }else{
            result = api.generatePublicLink(userId, vodFileId, operatorId).map(new ResponseUnwrapFunction());
        }
        return result;
    }

    /**
     * Applies the same 0-to-userId substitution as generatePublicLink, as a DELETE on the same
     * path.
     */
    public Observable<Object> revokePublicLink(long userId, long vodFileId, long operatorId) {
        Observable<Object> result;
        if(operatorId == 0L){
            result = api.revokePublicLink(userId,vodFileId,userId).map(new ResponseUnwrapFunction());
        }else{
            result = api.revokePublicLink(userId, vodFileId, operatorId).map(new ResponseUnwrapFunction());
        }
        return result;
    }

    public Observable<Object> getFavorites(long nemoId) {
        return api.getFavorites(nemoId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> addFavorites(long nemoId, okhttp3.RequestBody body) {
        return api.addFavorites(nemoId, body).map(new ResponseUnwrapFunction());
    }

    /**
     * fileId fills the path and operatorId the query; unlike the public-link methods, an
     * operatorId of 0 is sent as 0.
     */
    public Observable<Object> updateFavorite(long fileId, long operatorId, okhttp3.RequestBody body) {
        return api.updateFavorite(fileId, operatorId, body).map(new ResponseUnwrapFunction());
    }

    /**
     * Here the path holds nemoId and fileId goes in the query, the reverse of updateFavorite.
     */
    public Observable<Object> deleteFavorite(long nemoId, long fileId, long operatorId) {
        return api.deleteFavorite(nemoId, fileId, operatorId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> updateCircleMember(long nemoId, long memberId, String type) {
        return api.updateCircleMember(nemoId, memberId, type).map(new ResponseUnwrapFunction());
    }

    /**
     * deviceToken is sent unescaped, so reserved URL characters must be encoded first, and a null
     * token drops the parameter.
     */
    public Observable<Object> uploadDeviceToken(long deviceId, String deviceToken) {
        return api.uploadDeviceToken(deviceId, deviceToken).map(new ResponseUnwrapFunction());
    }

    /**
     * url is absolute and replaces the base URL; the body {"id": id} is built by RequestBodies,
     * unlike postToUrlWithIds.
     */
    public Observable<Object> postToUrlWithId(String url, long id) {

        JsonObject json = new JsonObject();
        json.addProperty("id", id);

        okhttp3.RequestBody body = RequestBodies.toRequestBody(json);

        return api.postToUrl(url, body).map(new ResponseUnwrapFunction());
    }

    /**
     * A null array sends an empty object {} instead of failing, an empty one sends {"ids":[]}, and
     * {3, 4} gives {"ids":[3,4]}.
     */
    public Observable<Object> postToUrlWithIds(String url, long[] ids) {
        JsonObject json = new JsonObject();
        if(ids != null){
            JsonArray array = new JsonArray();
            for (long id : ids) {
                array.add(id);
            }

            json.add("ids",array);
        }

        // A null media type leaves this body without a Content-Type, and it goes through
        // postToUrl2 rather than postToUrl.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(null,JsonUtils.toJson(json));

        return api.postToUrl2(url, body).map(new ResponseUnwrapFunction());
    }




    /**
     * di joins both ids as userId@operatorId, e.g. 1001 and "abc" give "1001@abc", sent unescaped;
     * a null operatorId makes concat throw NullPointerException here, before any Observable
     * exists.
     */
    public Observable<Object> handUp(String meetingId,long userId,String operatorId) {

        String di = String.valueOf(userId).concat("@").concat(operatorId);

        return api.handUp(meetingId, di).map(new ResponseUnwrapFunction());
    }

    /**
     * Builds di like handUp, but MeetingApi escapes meetingId for this call while di stays
     * unescaped.
     */
    public Observable<Object> handDown(String meetingId,long userId, String operatorId) {
        String di = String.valueOf(userId).concat("@").concat(operatorId);

        return api.handDown(meetingId,di).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> mute(String meetingId, long userId, String operatorId) {
        String di = String.valueOf(userId).concat("@").concat(operatorId);

        return api.mute(meetingId,di).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getRecordingAuthorization(String confNumber) {
        return api.getRecordingAuthorization(confNumber).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getChargeStorage(String recordingUrl) {
        return api.getChargeStorage(recordingUrl).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getLiveUserCount(String liveId) {
        return api.getLiveUserCount(liveId).map(new ResponseUnwrapFunction());
    }

    /**
     * Issues exactly the same request as getLiveUserCount.
     */
    public Observable<Object> getLiveUserTotal(String liveId) {
        return api.getLiveUserCount(liveId).map(new ResponseUnwrapFunction());
    }

    /**
     * Emits the raw OkHttp ResponseBody, which the subscriber must read and close; a 204 or
     * missing body becomes HttpException instead.
     */
    public Observable<ResponseBody> getShareUrl(String cmrId) {
        return api.getShareUrl(cmrId).map(new ResponseUnwrapFunction());
    }

    /**
     * 获取用户的会议室列表
     *
     * @param userId
     * @return
     */
    public Observable<Object> getCloudMeetingRooms(long userId, long privilege) {
        // Same path as MeetingApi.listCloudMeetingRooms, with privilege added as an escaped query
        // value.
        return api.getCloudMeetingRooms(userId, privilege).map(new ResponseUnwrapFunction());
    }

    /**
     * 获取该用户的会议室列表
     *
     * @param userId
     * @return
     */
    public Observable<Object> getMeetingRoomByUser(long userId) {
        // userId is a long and fills the userid path segment.
        return api.getMeetingRoomByUser(userId).map(new ResponseUnwrapFunction());
    }


    /**
     * 查看用户音视频录制成员列表
     *
     * @param nemoId
     * @return
     */
    public Observable<Object> getAlbumRecords(long nemoId) {
        return api.getAlbumRecords(nemoId).map(new ResponseUnwrapFunction());
    }

    /**
     * 删除用户音视频录制记录
     *
     * @param nemoId
     * @return
     */
    public Observable<Object> deleteAlbumRecord(long nemoId,String recordId,long operatorId) {
        // recordId is a String path segment that Retrofit escapes; operatorId 0 is passed through
        // unchanged.
        return api.deleteAlbumRecord(nemoId,recordId,operatorId).map(new ResponseUnwrapFunction());
    }


    public Observable<Object> getRecordList() {
        return api.getRecordList().map(new ResponseUnwrapFunction());
    }
}
