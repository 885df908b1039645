package com.jalrovik.net.api;

import android.content.Context;

import io.reactivex.z;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.jalrovik.net.client.BaseApiManager;
import com.jalrovik.net.manager.UrlManager;

/**
 * Each method forwards its arguments unchanged, in order, to the matching UserApi method of the
 * same name.
 */
public class UserRestClient extends BaseApiManager {
    private UserApi userApi;

    public UserRestClient(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
        // UrlManager.getBaseUrl() is read once, here. The service keeps the value it had when this
        // client was built.
        userApi = ServiceFactory.createService(UrlManager.getBaseUrl(), UserApi.class);
    }

    public z<Object> getServerConfig() {
        return userApi.getServerConfig().u(new ResponseUnwrapFunction());
    }

    public z<Object> getUserConfig(long userId) {
        return userApi.getUserConfig(userId).u(new ResponseUnwrapFunction());
    }

    public z<Object> getPushedActivity(String type) {
        return userApi.getPushedActivity(type).u(new ResponseUnwrapFunction());
    }

    public z<Object> deleteUserNemo(long userId, long deviceId) {
        return userApi.deleteUserNemo(userId, deviceId).u(new ResponseUnwrapFunction());
    }

    public z<Object> addOrBindNemoByCode(long userId, RequestBody requestBody) {
        return userApi.addOrBindNemoByCode(userId, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> updateNemoDisplayName(long nemoId, RequestBody requestBody) {
        return userApi.updateNemoDisplayName(nemoId, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> submitNemoRequest(String requestType, String nemoNumber, RequestBody requestBody) {
        return userApi.submitNemoRequest(requestType, nemoNumber, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> updateNemoRequest(String requestType, String nemoNumber, RequestBody requestBody) {
        return userApi.updateNemoRequest(requestType, nemoNumber, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> getNemoByNumber(String nemoNumber) {
        return userApi.getNemoByNumber(nemoNumber).u(new ResponseUnwrapFunction());
    }

    /**
     * type reaches the query unencoded, so callers pass it already percent-encoded. A null type
     * leaves it out of the URL.
     */
    public z<Object> updateNemoMemberType(long nemoId, long memberId, String type, RequestBody requestBody) {
        return userApi.updateNemoMemberType(nemoId, memberId, type, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> updateNemoAvatar(long nemoId, RequestBody requestBody) {
        return userApi.updateNemoAvatar(nemoId, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> getScheduledMeetings() {
        return userApi.getScheduledMeetings().u(new ResponseUnwrapFunction());
    }

    public z<Object> deleteNemoMember(long deviceId, long userId) {
        return userApi.deleteNemoMember(deviceId, userId).u(new ResponseUnwrapFunction());
    }

    public z<Object> updateUserProfile(RequestBody requestBody) {
        return userApi.updateUserProfile(requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> updateNemoConfig(long nemoId, RequestBody requestBody) {
        return userApi.updateNemoConfig(nemoId, requestBody).u(new ResponseUnwrapFunction());
    }

    /**
     * userID fills the {userId} path value. The emitted ResponseBody holds a connection until the
     * subscriber closes it.
     */
    public z<ResponseBody> uploadProfilePicture(long userID, RequestBody requestBody) {
        return userApi.uploadProfilePicture(userID, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> setNemoAdmin(long nemoId, long newAdminId, RequestBody requestBody) {
        return userApi.setNemoAdmin(nemoId, newAdminId, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> updateMemberAuthority(long nemoId, String memberType, long memberId, RequestBody requestBody) {
        return userApi.updateMemberAuthority(nemoId, memberType, memberId, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> getUnboundNemoFavorites() {
        return userApi.getUnboundNemoFavorites().u(new ResponseUnwrapFunction());
    }

    /**
     * Order matters: fileId first, then userId. Both are plain longs, so mixing them up still
     * compiles.
     */
    public z<Object> deleteUnboundNemoFavorite(long fileId, long userId) {
        return userApi.deleteUnboundNemoFavorite(fileId, userId).u(new ResponseUnwrapFunction());
    }

    public z<Object> logoutUser(long userId, RequestBody requestBody) {
        return userApi.logoutUser(userId, requestBody).u(new ResponseUnwrapFunction());
    }

    public z<Object> getOperationActivities() {
        return userApi.getOperationActivities().u(new ResponseUnwrapFunction());
    }

    public z<Object> getSystemToUser() {
        return userApi.getSystemToUser().u(new ResponseUnwrapFunction());
    }

    /**
     * customizeKey becomes the unencoded customizedkey query value, so it must already be
     * URL-safe.
     */
    public z<Object> bindEmail(String customizeKey, RequestBody requestBody) {
        return userApi.bindEmail(customizeKey, requestBody).u(new ResponseUnwrapFunction());
    }

}
