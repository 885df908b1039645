/*
 * Wraps every UserApi method one to one, mapping each Retrofit Response through
 * ResponseUnwrapFunction, so each method returns an Observable that sends its request only when
 * subscribed to. Request bodies are built by callers and passed through unchanged. The UserApi
 * service is created once in the constructor.
 */
package com.jalrovik.net.api;

import android.content.Context;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.jalrovik.net.client.BaseApiManager;
import com.jalrovik.net.manager.UrlManager;

public class UserRestClient extends BaseApiManager {
    private UserApi userApi;

    public UserRestClient(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
        // The base URL is read once here, when the client is built.
        userApi = restApi.createService(UrlManager.getBaseUrl(), UserApi.class);
    }

    public Observable<Object> getServerConfig() {
        // A bare GET of /getServerConfig with no parameters.
        return userApi.getServerConfig().map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getUserConfig(long userId) {
        return userApi.getUserConfig(userId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getPushedActivity(String urlId) {
        return userApi.getPushedActivity(urlId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> deleteUserNemo(long userId, long deviceId) {
        // The ids fill /user/{userId}/nemos/{deviceId} in that order.
        return userApi.deleteUserNemo(userId, deviceId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> addOrBindNemoByCode(long userId, RequestBody requestBody) {
        return userApi.addOrBindNemoByCode(userId, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> updateNemoDisplayName(long nemoId, RequestBody requestBody) {
        // The display-name path has no leading slash, so it resolves under the base URL's path
        // rather than the host root.
        return userApi.updateNemoDisplayName(nemoId, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> submitNemoRequest(String requestType, String nemoNumber, RequestBody requestBody) {
        // requestType and nemoNumber are path segments under /nemoreq/; updateNemoRequest uses
        // /nemo/ instead.
        return userApi.submitNemoRequest(requestType, nemoNumber, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> updateNemoRequest(String requestType, String nemoNumber, RequestBody requestBody) {
        return userApi.updateNemoRequest(requestType, nemoNumber, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getNemoByNumber(String nemoNumber) {
        return userApi.getNemoByNumber(nemoNumber).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> updateNemoMemberType(long nemoId, long memberId, String type, RequestBody requestBody) {
        // type is sent as the type query parameter without re-escaping; nemoId and memberId fill
        // the path.
        return userApi.updateNemoMemberType(nemoId, memberId, type, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> updateNemoAvatar(long nemoId, RequestBody requestBody) {
        return userApi.updateNemoAvatar(nemoId, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getScheduledMeetings() {
        return userApi.getScheduledMeetings().map(new ResponseUnwrapFunction());
    }

    public Observable<Object> deleteNemoMember(long deviceId, long userId) {
        // The order is deviceId then userId, matching /circleofnemo/{deviceId}/member/{userId}.
        return userApi.deleteNemoMember(deviceId, userId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> updateUserProfile(RequestBody requestBody) {
        return userApi.updateUserProfile(requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> updateNemoConfig(long nemoId, RequestBody requestBody) {
        return userApi.updateNemoConfig(nemoId, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<ResponseBody> uploadProfilePicture(long userID, RequestBody requestBody) {
        // The body is sent as image/png whatever media type it was created with, and the result is
        // typed as ResponseBody, which the caller must close.
        return userApi.uploadProfilePicture(userID, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> setNemoAdmin(long nemoId, long newAdminId, RequestBody requestBody) {
        return userApi.setNemoAdmin(nemoId, newAdminId, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> updateMemberAuthority(long nemoId, String memberType, long memberId, RequestBody requestBody) {
        // memberType is a path segment placed between nemoId and memberId.
        return userApi.updateMemberAuthority(nemoId, memberType, memberId, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getUnboundNemoFavorites() {
        return userApi.getUnboundNemoFavorites().map(new ResponseUnwrapFunction());
    }

    public Observable<Object> deleteUnboundNemoFavorite(long fileId, long userId) {
        // Both ids go in the query string of a DELETE with no body.
        return userApi.deleteUnboundNemoFavorite(fileId, userId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> logoutUser(long userId, RequestBody requestBody) {
        // A POST with the caller's body to /{userId}/logout.
        return userApi.logoutUser(userId, requestBody).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getOperationActivities() {
        return userApi.getOperationActivities().map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getSystemToUser() {
        return userApi.getSystemToUser().map(new ResponseUnwrapFunction());
    }

    public Observable<Object> bindEmail(String customizeKey, RequestBody requestBody) {
        // customizeKey is sent as the customizedkey query parameter without re-escaping; a null
        // key leaves it out.
        return userApi.bindEmail(customizeKey, requestBody).map(new ResponseUnwrapFunction());
    }

}
