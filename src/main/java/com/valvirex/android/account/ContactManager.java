/*
 * Wraps the signed-in user's contact, friend, device and presence REST calls and turns each reply
 * into an Android Message for a ThreadedHandler. Each subscribed request runs on the io scheduler
 * and is observed on the main thread. There a BusinessHttpObserver subclass re-serializes the raw
 * reply to JSON, parses it into typed models and sends the message with a Msg.Business response
 * code. Most methods take the handler to reply to. agreeFriendRequest, agreeInvite and
 * removeFriend use the handler stored by setHandler instead, so it must be set before they run.
 * Friend invites, requests and acceptances go through CustomRestAccessor.postForResult, which
 * replies with the common response code and puts the method's own code in arg2.
 */
package com.valvirex.android.account;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.business.contact.ContactStateParams;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.ent.EntArrays;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.rest.model.NemoCircleRestData;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.UriPrivilege;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * There is one instance per process, reached through getInstance. The user id that several
 * requests send is read from UrlManager at call time, not stored here.
 */
public class ContactManager {

    public static final String CODE_1011 = "1011";
    public static final String CODE_1012 = "1012";

    private static final String LOG_TAG = ContactManager.class.getSimpleName();

    private static final String SYNC_CONTACT_TAG = "syncContact";
    private static final String SYNC_CONTACT_FRIEND_REQUEST_LIST_TAG = "syncContactFriendRequestList";
    private static final String SYNC_NEMO_REQUEST_LIST_TAG = "syncNemoRequestList";
    private static final String SYNC_FRIEND_INVITATION_TAG = "syncFriendInvitation";
    private static final String GET_DEVICE_LIST_TAG = "getDeviceList";
    private static final String SYNC_NEMO_CIRCLE_TAG = "syncNemoCircle";
    private static final String QUERY_USER_TAG = "queryUser";
    private static final String REMOVE_FRIEND_TAG = "removeFriend";
    private static final String UPLOAD_CALL_HISTORY_TAG = "uploadCallHistory";
    private static final String QUERY_CONTACT_ONLINE_TAG = "queryContactOnline";
    private static final String SYNC_ENTERPRISE_CONTACT_TAG = "syncEnterpriseContact";

    /**
     * This handler receives the replies of the methods that take no handler argument. It stays
     * null until setHandler is called.
     */
    private ThreadedHandler handler;

    private static class ContactManagerHolder {
        /**
         * The instance is created only when getInstance first touches this holder class.
         */
        private static final ContactManager INSTANCE = new ContactManager();
    }

    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    public static ContactManager getInstance() {
        return ContactManagerHolder.INSTANCE;
    }

    private ContactManager() {
    }

    /**
     * Fetches the buddy list for the current UrlManager user id and answers with
     * BS_CONTACT_RESPONSE.
     */
    public void syncContacts(ThreadedHandler handler) {
        RestManager.getInstance().getBuddyList(UrlManager.getUserId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, SYNC_CONTACT_TAG, Msg.Business.BS_CONTACT_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            // Converting through JSON turns the generic parsed reply into the
                            // typed contact list. Unlike the request syncs below, a null result is
                            // stored as it is, without a check.
                            ArrayList contacts = (ArrayList) JsonUtils.fromJsonType(
                                    JsonUtils.toJson(object), TypeDefine.TYPE_CONTACT_LIST.getType());
                            getMessage().getData().putParcelableArrayList("business.response.list.data", contacts);
                        }
                        // The message is sent on failure too, but without the list key, so
                        // receivers must handle its absence.
                        sendMessage();
                    }
                });
    }

    /**
     * Follows the flow of syncContacts for pending friend requests: it parses them as
     * TYPE_FRIENDREQ_LIST and answers with BS_CONTACT_REQUESTED_RESPONSE.
     */
    public void syncContactFriendRequests(ThreadedHandler handler) {
        RestManager.getInstance().getFriendRequests(UrlManager.getUserId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, SYNC_CONTACT_FRIEND_REQUEST_LIST_TAG,
                        Msg.Business.BS_CONTACT_REQUESTED_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            ArrayList requests = (ArrayList) JsonUtils.fromJsonType(
                                    JsonUtils.toJson(object), TypeDefine.TYPE_FRIENDREQ_LIST.getType());
                            // A null parse result leaves the list key out of the bundle instead of
                            // storing null.
                            if (requests != null)
                                getMessage().getData().putParcelableArrayList("business.response.list.data", requests);
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Follows the same flow for device requests: it parses them as TYPE_NEMO_LIST and answers with
     * BS_NEMO_REQUESTED_RESPONSE.
     */
    public void syncNemoRequests(ThreadedHandler handler) {
        RestManager.getInstance().getNemoRequests(UrlManager.getUserId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, SYNC_NEMO_REQUEST_LIST_TAG,
                        Msg.Business.BS_NEMO_REQUESTED_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            ArrayList requests = (ArrayList) JsonUtils.fromJsonType(
                                    JsonUtils.toJson(object), TypeDefine.TYPE_NEMO_LIST.getType());
                            if (requests != null)
                                getMessage().getData().putParcelableArrayList("business.response.list.data", requests);
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Invitations use the same TYPE_FRIENDREQ_LIST type as friend requests. They differ only in
     * the endpoint and the BS_SYNC_INVITE_FREND_RESPONSE code.
     */
    public void syncFriendInvitations(ThreadedHandler handler) {
        RestManager.getInstance().getFriendInvite(UrlManager.getUserId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, SYNC_FRIEND_INVITATION_TAG,
                        Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            ArrayList requests = (ArrayList) JsonUtils.fromJsonType(
                                    JsonUtils.toJson(object), TypeDefine.TYPE_FRIENDREQ_LIST.getType());
                            if (requests != null)
                                getMessage().getData().putParcelableArrayList("business.response.list.data", requests);
                        }
                        sendMessage();
                    }
                });
    }

    public void getDeviceList(ThreadedHandler handler) {
        // The privilege value built by UriPrivilege.getPrivilege is sent with the user id to
        // filter the returned devices, which are parsed as TYPE_DEVICE_LIST.
        RestManager.getInstance().getUserNemos(UrlManager.getUserId(),
                UriPrivilege.getPrivilege(4, 8, 2)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, GET_DEVICE_LIST_TAG,
                        Msg.Business.BS_DEVICE_SEEN_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            ArrayList devices = (ArrayList) JsonUtils.fromJsonType(
                                    JsonUtils.toJson(object), TypeDefine.TYPE_DEVICE_LIST.getType());
                            if (devices != null)
                                getMessage().getData().putParcelableArrayList("business.response.list.data", devices);
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Replies with code 4700. On success msg.obj holds the EntArrays of the user's enterprises,
     * changed since lastSyncVersion of enterpriseId.
     */
    public void syncEnterpriseContact(ThreadedHandler handler, String enterpriseId, long lastSyncVersion) {
        RestManager.getInstance().uploadBuffetContacts(enterpriseId, lastSyncVersion).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, SYNC_ENTERPRISE_CONTACT_TAG, Msg.Business.BS_ENTERPRISE_CONTACT_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            // The enterprise result goes into msg.obj, not into the bundle. On
                            // failure obj is not touched here.
                            getMessage().obj = JsonUtils.fromJson(JsonUtils.toJson(object), EntArrays.class);
                        }
                        sendMessage();
                    }
                });
    }

    public void syncNemoCircle(ThreadedHandler handler, long scopeId) {
        // scopeId selects the circle to load. On success msg.obj holds a NemoCircleRestData, and
        // the reply code is BS_NEMO_CIRCLE_LOADED.
        RestManager.getInstance().getCircleOfNemo(scopeId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, SYNC_NEMO_CIRCLE_TAG,
                        Msg.Business.BS_NEMO_CIRCLE_LOADED) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            getMessage().obj = JsonUtils.fromJson(JsonUtils.toJson(object),
                                    NemoCircleRestData.class);
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Sends an invitation addressed by a string identifier, while addFriend uses a numeric user
     * id. The reply carries BS_INVITE_FREND_RESPONSE in arg2. Because postForResult gets neither a
     * class nor a final object, msg.obj is null on success and holds the raw reply on failure.
     */
    public void inviteFriend(ThreadedHandler handler, String identifier, long[] nemoIds, NemoPrivacy privacy) {
        L.i(LOG_TAG, "RestApiAccessor, inviteFriend, friendUserId:" + identifier + ", nemoIds:" + JsonUtils.toJson(nemoIds));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identifier", identifier);
        params.put("nemos", nemoIds);
        // With no privacy given, the authorityRules key is left out entirely rather than mapped to
        // null.
        if (privacy != null) {
            params.put("authorityRules", privacy);
        }
        String path = UrlManager.getInstance().getFriendInviteUrl();
        RequestBody body = RequestBodies.toRequestBody(params);
        CustomRestAccessor.getInstance().postForResult(handler, path, body, Msg.Business.BS_INVITE_FREND_RESPONSE, null, null);
    }

    /**
     * The friend's id goes into the URL path, while the greeting message, the device ids and the
     * optional privacy rules go into the JSON body.
     */
    public void addFriend(ThreadedHandler handler, long friendUserId, String message, long[] nemoIds, NemoPrivacy privacy) {
        L.i(LOG_TAG, "RestApiAccessor, addFriend, friendUserId:" + friendUserId + ", nemoIds:" + JsonUtils.toJson(nemoIds));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("message", message);
        params.put("nemos", nemoIds);
        if (privacy != null) {
            params.put("authorityRules", privacy);
        }
        String path = UrlManager.getInstance().getFriendRequestUrl(friendUserId);
        RequestBody body = RequestBodies.toRequestBody(params);
        CustomRestAccessor.getInstance().postForResult(handler, path, body, Msg.Business.BS_ADD_FREND_RESPONSE, null, null);
    }

    /**
     * Replies with BS_AGREE_FRIEND_RESPONSE in arg2 to the handler set through setHandler, since
     * no handler is passed in.
     */
    public void agreeFriendRequest(String friendUserId, long[] nemoIds) {
        L.i(LOG_TAG, "RestApiAccessor, agreeFriendReq, friendUserId:" + friendUserId + ", nemoIds:" + JsonUtils.toJson(nemoIds));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nemos", nemoIds);

        String path = UrlManager.getInstance().getAcceptFriendUrl(friendUserId);
        RequestBody body = RequestBodies.toRequestBody(params);
        CustomRestAccessor.getInstance().postForResult(handler, path, body, Msg.Business.BS_AGREE_FRIEND_RESPONSE, null, null);
    }

    public void agreeInvite(String identifier) {
        L.i(LOG_TAG, "RestApiAccessor, agreeInviteReq, friendUserId:" + identifier);

        Map<String, Object> params = new HashMap<String, Object>();
        // The nemos key is present but mapped to null, so no device ids accompany the acceptance.
        params.put("nemos", null);

        String path = UrlManager.getInstance().getFriendInvitationUrl(identifier);
        RequestBody body = RequestBodies.toRequestBody(params);
        // Like agreeFriendRequest, this replies to the stored handler with
        // BS_AGREE_INVITE_FREND_RESPONSE in arg2.
        CustomRestAccessor.getInstance().postForResult(handler, path, body, Msg.Business.BS_AGREE_INVITE_FREND_RESPONSE, null, null);
    }

    /**
     * uid is final so that the anonymous observer can capture it. The reply goes to the stored
     * handler.
     */
    public void removeFriend(final long uid) {
        L.i(LOG_TAG, "RestApiAccessor, doRemoveFriend, friendUserId:" + uid);

        RestManager.getInstance().deleteFriendContact(UrlManager.getUserId(), uid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, REMOVE_FRIEND_TAG, Msg.Business.BS_REMOVE_FREND_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        // obj is set on success and failure alike, so the receiver always knows
                        // which friend the reply concerns. The long is boxed to a Long.
                        getMessage().obj = uid;
                        sendMessage();
                    }
                });
    }

    public void queryUser(ThreadedHandler handler, String identifier) {
        RestManager.getInstance().queryUsers(identifier).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, QUERY_USER_TAG, Msg.Business.BS_QUERY_USER_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            // On success msg.obj holds the parsed UserProfile. On failure obj is
                            // not touched here.
                            UserProfile profile = JsonUtils.fromJson(
                                    JsonUtils.toJson(object), UserProfile.class);
                            getMessage().obj = profile;
                        }
                        sendMessage();
                    }
                });
    }

    // function to query contact online
    public void queryContactOnline(ThreadedHandler handler, final Message msg) {
        // msg.obj must be a ContactStateParams, otherwise the cast throws on the caller's thread
        // before any request is made. Its uri selects the presence query, and its label is echoed
        // back.
        final ContactStateParams params = (ContactStateParams) msg.obj;
        RestManager.getInstance().queryPresence(params.getUri()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, QUERY_CONTACT_ONLINE_TAG,
                        Msg.Business.BS_QUERY_CONTACTONLINE_RESPONSE) {
                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            ContactOnlineResponse contactOnlineResponse = JsonUtils.fromJson(
                                    JsonUtils.toJson(object), ContactOnlineResponse.class);
                            getMessage().obj = contactOnlineResponse;
                            // setData replaces the message's whole bundle with one holding only
                            // the label. On failure the original data stays and no label is added.
                            Bundle data = new Bundle();
                            data.putString("label", params.getLabel());
                            getMessage().setData(data);
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * This call is fire-and-forget. The observer gets only a tag and no handler, so no reply is
     * routed back. The int callType is boxed into the body map.
     */
    public void uploadCallHistory(String callUrl, int callType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callUrl", callUrl);
        params.put("callType", callType);
        RequestBody body = RequestBodies.toRequestBody(params);
        RestManager.getInstance().putCallHistory(UrlManager.getUserId(), body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(UPLOAD_CALL_HISTORY_TAG) {

                });

    }

    public Observable<Object> queryUserObservable(String identifier) {
        // No schedulers are applied here, so the caller must subscribe and choose the threads.
        return RestManager.getInstance().getByUrlWithSecurityKey(identifier);
    }

}
