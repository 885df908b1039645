/*
 * Turns contact and friend operations into ContactApi requests: some methods first build a Gson
 * JsonObject or a query map, then the call's Observable is mapped through ResponseUnwrapFunction
 * before it reaches the caller. The only state is the ContactApi service, created once in the
 * constructor. Nothing is sent until the returned Observable is subscribed to.
 */
package com.jalrovik.net.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import com.valvirex.json.JsonUtils;
import com.jalrovik.net.client.BaseApiManager;
import com.jalrovik.net.manager.UrlManager;

public class ContactClient extends BaseApiManager {
    private static final String serviceName = "ContactRest";
    private ContactApi contactApi;

    public ContactClient(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
        // The base URL is read once here, when the client is built, and this instance keeps the
        // service created from it.
        contactApi = restApi.createService(UrlManager.getBaseUrl(), ContactApi.class);
    }

    public Observable<Object> sendCallUrl(long userId,String url,int command){
        // For url "x" and command 2 the object holds callUrl "x" and callType 2; it is serialized
        // through JsonUtils and sent with postCallHistory.
        JsonObject postParams = new JsonObject();
        postParams.addProperty("callUrl",url);
        postParams.addProperty("callType",command);
        // A null media type gives the body no Content-Type of its own, and OkHttp encodes the
        // string as UTF-8.
        RequestBody requestBody = RequestBody.create(null, JsonUtils.toJson(postParams));
        return contactApi.postCallHistory(userId,requestBody).map(new ResponseUnwrapFunction());

    }

    public Observable<Object> getFriendInvite(long userId) {
        return contactApi.getFriendInvite(userId, "requested").map(new ResponseUnwrapFunction());
    }

    public Observable<Object> bindDevice(long userId, String number, String accessKey, String type) {
        // number and accessKey are sent as deviceId and deviceSn and must be non-null, since
        // Retrofit rejects a null map value; deviceType is added only when type is non-null.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", number);
        params.put("deviceSn", accessKey);
        if(type != null){
            params.put("deviceType", type);
        }
        return contactApi.bindDevice(userId, params).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> sendInvitation(long userId, String number, long[] networkIds) {
        JsonObject postParams = new JsonObject();
        // With null networkIds no nemos property is written and the body is an empty object; an
        // empty array still writes nemos as []; {7, 9} writes nemos [7, 9].
        if (networkIds != null) {
            JsonArray nemoIds = new JsonArray();
            for (long id : networkIds) {
                nemoIds.add(id);
            }
            postParams.add("nemos", nemoIds);
        }
        RequestBody body = RequestBody.create(null, JsonUtils.toJson(postParams));
        // number fills the {friendUserId} path segment, and methodBy is fixed to invitation.
        return contactApi.updateFriendContact(userId, number, "invitation", body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getBuddyList(long userId) {
        return contactApi.getBuddyList(userId, "friend").map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getUserNemos(long userId, int privilege) {
        return contactApi.getUserNemos(userId, privilege).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> uploadBuffetContacts(String enterpriseId, long lastSyncVersion) {
        JsonObject postParams = new JsonObject();
        postParams.addProperty("enterpriseId", enterpriseId);
        postParams.addProperty("lastSyncVersion", lastSyncVersion);
        RequestBody body = RequestBody.create(null, JsonUtils.toJson(postParams));
        // type is always 1 here; the body carries enterpriseId and lastSyncVersion.
        return contactApi.uploadBuffetContacts(1, body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getEnterpriseVersionInc(int version, int contactVersion, String enterpriseId) {
        return contactApi.getEnterpriseVersionInc(version, contactVersion, enterpriseId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getByUrl(String url) {
        return contactApi.getByUrl(url).map(new ResponseUnwrapFunction());
    }
    public Observable<ResponseBody> downloadContacts(int serverVersion, String enterpriseId) {
        return contactApi.downloadContacts(serverVersion, enterpriseId).map(new ResponseUnwrapFunction());
    }
    /**
     * Unlike downloadContacts, this returns the Retrofit Response itself without
     * ResponseUnwrapFunction, so the caller sees status and headers and must read and close the
     * streamed body.
     */
    public Observable<Response<ResponseBody>> downloadContactsFile(int serverVersion, String enterpriseId, File file) {
        return contactApi.downloadContacts(serverVersion, enterpriseId);
    }
    public Observable<Object> getEnterpriseRules(String ruleVersion) {
        return contactApi.getEnterpriseRules(ruleVersion).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> deleteFriendContact(long userId, long friendId) {
        return contactApi.deleteFriendContact(userId, friendId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getFriendRequests(long userId) {
        return contactApi.getFriendRequests(userId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> queryUsers(String number) {
        return contactApi.queryUsers(number).map(new ResponseUnwrapFunction());
    }

    /**
     * The argument is sent as the number query parameter, taken as already percent-encoded.
     */
    public Observable<Object> queryPresence(String url) {
        return contactApi.queryPresence(url).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getNemoRequests(long userId) {
        return contactApi.getNemoRequests(userId).map(new ResponseUnwrapFunction());
    }

    /**
     * nemoId fills the {nemoId} path value.
     */
    public Observable<Object> getCircleOfNemo(long nemoId) {

        return contactApi.getCircleOfNemo(nemoId).map(new ResponseUnwrapFunction());
    }
    /**
     * The caller's body is passed to the PUT as it is.
     */
    public Observable<Object> putCallHistory(long userId,RequestBody body) {
        return contactApi.putCallHistory(userId, body).map(new ResponseUnwrapFunction());
    }
}
