package com.jalrovik.net.api;

import android.content.Context;

import com.valvirex.json.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrovik.net.client.BaseApiManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.z;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import okhttp3.w;

/**
 * Thin wrapper over MeetingApi. Every method maps the Response through ResponseUnwrapFunction, so
 * subscribers get only the body. Any response that ResponseUnwrapFunction rejects arrives as an
 * HttpException error.
 */
public class MeetingRepository extends BaseApiManager {

    private MeetingApi api;

    public MeetingRepository(Context context) {
        super(context);
        // The base URL is read once here, so a later change in UrlManager does not reach an
        // existing instance.
        api = ServiceFactory.createService(UrlManager.getBaseUrl(), MeetingApi.class);
    }

    public MeetingRepository(Context context, List<w> interceptors) {
        super(context, interceptors);
        api = ServiceFactory.createService(UrlManager.getBaseUrl(), MeetingApi.class);
    }

    public z<Object> getCloudMeetingMembers(String roomId){
        z<Object> result = api.getCloudMeetingMembers(roomId).u(new ResponseUnwrapFunction());
        return  result;
    }

    public z<Object> getNemoPhoneCallUrl(String number, String areaCode){
        Map<String, String> map = new HashMap<>();
        map.put("number",number);
        map.put("areaCode",areaCode);
        // version is fixed to v4. Neither number nor areaCode may be null, since Retrofit rejects
        // null query-map values.
        map.put("version","v4");
        z<Object> result = api.getNemoPhoneCallUrl(map).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> getIncomingCallUrlInfo(String callUrl){
        z<Object> result =  api.getIncomingCallUrlInfo(callUrl).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> getDeviceUiCustomization(long userId) {
        z<Object> result = api.getDeviceUiCustomization(userId).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> getPlayLink(String fId, String cryptoKey) {
        z<Object> result = api.getPlayLink(fId, cryptoKey).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> getVodMeetingRoom(String cmrId) {
        z<Object> result = api.getVodMeetingRoom(cmrId).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> removeVodFromMeetingRoom(String cmrId, long fileId) {
        z<Object> result = api.removeVodFromMeetingRoom(cmrId, fileId).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> login(String number, String passwd) {
        JsonObject json = new JsonObject();
        json.addProperty("number", number);
        json.addProperty("passwd", passwd);

        // The credentials go to the cloud-meeting validation endpoint with the RestVersion:V3611
        // header, not to a dedicated login path.
        okhttp3.RequestBody body = RequestBodies.toRequestBody(json);

        z<Object> result = api.validateCloudMeeting2(body).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> generatePublicLink(long userId, long vodFileId, long operatorId) {
        z<Object> result;
        // An operatorId of 0 means none was given, and the owning user acts as operator. For
        // example, userId 42 with operatorId 0 sends operatorId=42.
        if(operatorId == 0L){
            result = api.generatePublicLink(userId,vodFileId,userId).u(new ResponseUnwrapFunction());
        }else{
            result = api.generatePublicLink(userId, vodFileId, operatorId).u(new ResponseUnwrapFunction());
        }
        return result;
    }

    public z<Object> revokePublicLink(long userId, long vodFileId, long operatorId) {
        z<Object> result;
        // Same 0 fallback as generatePublicLink: the userId is sent as operatorId.
        if(operatorId == 0L){
            result = api.revokePublicLink(userId,vodFileId,userId).u(new ResponseUnwrapFunction());
        }else{
            result = api.revokePublicLink(userId, vodFileId, operatorId).u(new ResponseUnwrapFunction());
        }
        return result;
    }

    public z<Object> getFavorites(long nemoId) {
        z<Object> result = api.getFavorites(nemoId).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> addFavorites(long nemoId, okhttp3.RequestBody body) {
        z<Object> result = api.addFavorites(nemoId, body).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> updateFavorite(long fileId, long operatorId, okhttp3.RequestBody body) {
        z<Object> result = api.updateFavorite(fileId, operatorId, body).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> deleteFavorite(long nemoId, long fileId, long operatorId) {
        z<Object> result = api.deleteFavorite(nemoId, fileId, operatorId).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> updateCircleMember(long nemoId, long memberId, String type) {
        z<Object> result = api.updateCircleMember(nemoId, memberId, type).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> uploadDeviceToken(long deviceId, String deviceToken) {
        z<Object> result = api.uploadDeviceToken(deviceId, deviceToken).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> postToUrlWithId(String url, long id) {

        JsonObject json = new JsonObject();
        json.addProperty("id", id);

        okhttp3.RequestBody body = RequestBodies.toRequestBody(json);

        z<Object> result = api.postToUrl(url, body).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> postToUrlWithIds(String url, long[] ids) {
        JsonObject json = new JsonObject();
        // A null ids array sends {} with no ids key. An empty array sends {"ids":[]}.
        if(ids != null){
            JsonArray array = new JsonArray();
            for (long id : ids) {
                array.add(id);
            }

            json.add("ids",array);
        }

        // This body is built with no media type, so unlike postToUrlWithId it carries no
        // Content-Type of its own. The text is encoded as UTF-8.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(null,JsonUtils.toJson(json));

        z<Object> result = api.postToUrl2(url, body).u(new ResponseUnwrapFunction());
        return result;
    }




    public z<Object> handUp(String meetingId,long userId,String operatorId) {

        // di joins the user id and operatorId with "@". For example, userId 1001 and operatorId
        // "abc" give "1001@abc". A null operatorId makes concat throw NullPointerException.
        String di = String.valueOf(userId).concat("@").concat(operatorId);

        z<Object> result = api.handUp(meetingId, di).u(new ResponseUnwrapFunction());
        return result;
    }

    /**
     * Unlike handUp and mute, meetingId is not marked encoded for this call, so Retrofit
     * percent-encodes it.
     */
    public z<Object> handDown(String meetingId,long userId, String operatorId) {
        String di = String.valueOf(userId).concat("@").concat(operatorId);

        z<Object> result = api.handDown(meetingId,di).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> mute(String meetingId, long userId, String operatorId) {
        String di = String.valueOf(userId).concat("@").concat(operatorId);

        z<Object> result = api.mute(meetingId,di).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> getRecordingAuthorization(String confNumber) {
        z<Object> result = api.getRecordingAuthorization(confNumber).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> getChargeStorage(String recordingUrl) {
        z<Object> result = api.getChargeStorage(recordingUrl).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<Object> getLiveUserCount(String liveId) {
        z<Object> result = api.getLiveUserCount(liveId).u(new ResponseUnwrapFunction());
        return result;
    }

    /**
     * Sends the same request as getLiveUserCount.
     */
    public z<Object> getLiveUserTotal(String liveId) {
        z<Object> result = api.getLiveUserCount(liveId).u(new ResponseUnwrapFunction());
        return result;
    }

    public z<ResponseBody> getShareUrl(String cmrId) {
        z<ResponseBody> result = api.getShareUrl(cmrId).u(new ResponseUnwrapFunction());
        return result;
    }

    /**
     * 获取用户的会议室列表
     *
     * @param userId
     * @return
     */
    public z<Object> getCloudMeetingRooms(long userId, long privilege) {
        z<Object> result = api.getCloudMeetingRooms(userId, privilege).u(new ResponseUnwrapFunction());
        return result;
    }

    /**
     * 获取该用户的会议室列表
     *
     * @param tenantEmail
     * @return
     */
    public z<Object> getMeetingRoomByUser(long tenantEmail) {
        // tenantEmail is a long and fills the userid path segment.
        z<Object> result = api.getMeetingRoomByUser(tenantEmail).u(new ResponseUnwrapFunction());
        return result;
    }


    /**
     * 查看用户音视频录制成员列表
     *
     * @param nemoId
     * @return
     */
    public z<Object> getAlbumRecords(long nemoId) {
        z<Object> result = api.getAlbumRecords(nemoId).u(new ResponseUnwrapFunction());
        return result;
    }

    /**
     * 删除用户音视频录制记录
     *
     * @param nemoId
     * @return
     */
    public z<Object> deleteAlbumRecord(long nemoId,String recordId,long operatorId) {
        z<Object> result = api.deleteAlbumRecord(nemoId,recordId,operatorId).u(new ResponseUnwrapFunction());
        return result;
    }


    public z<Object> getRecordList() {
        z<Object> result = api.getRecordList().u(new ResponseUnwrapFunction());
        return result;
    }
}
