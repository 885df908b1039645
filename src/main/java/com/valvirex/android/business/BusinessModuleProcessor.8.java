package com.valvirex.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.utils.CommonUtils2;

import com.valvirex.android.R;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.data.IDField;
import com.valvirex.android.data.ent.UpdateUserEnterpriseStatus;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.model.MediaConfig;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.NotificationRest;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.VoteStopResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.rest.model.json.ClearCMRVod;
import com.valvirex.android.rest.model.json.UpdateObserverPermission;
import com.valvirex.json.JsonUtils;
import java.util.HashSet;
import java.util.Set;

/**
 * Turns server notifications into local database updates and numbered messages for the UI.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {
    private DatabaseAccessor mDBA;

    private Provision mProvision;
    private Context mContext;
    private String name = null;

    /**
     * Device ids whose key events changed and are waiting for the delayed 4043 flush. Being a set,
     * a device with several events in one window is sent once.
     */
    private Set<Long> cachedKeyEvent = new HashSet<>();
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so both
     * delayed runnables run on that thread.
     */
    private Handler delayRealNotifHandler = new Handler();

    private Runnable delayRecordingFile = new Runnable() {
        @Override
        public void run() {
            sendMessage(4040, null);
        }
    };

    private Runnable delayKeyEven = new Runnable() {
        @Override
        public void run() {
            sendMessage(4043, cachedKeyEvent);
            // The batch just sent is swapped for a new set rather than cleared, so ids added after
            // this point go into the next batch and never change the set already handed to
            // sendMessage.
            cachedKeyEvent = new HashSet<Long>();
        }
    };

    private void handleUserConfigChanged(NotificationContent con) {
        // parse media config json message from server
        if (CommonUtils2.isNotBlank(con.getMediaConfig())) {
            MediaConfig mediaConfig = null;
            try {
                mediaConfig = JsonUtils.fromJson(con.getMediaConfig(), MediaConfig.class);
            } catch (Exception e) {
                L.e("BMP", "parse mediaConfig error");
            }
            if (mediaConfig != null) {
                mProvision.setMaxResolutionTx(mediaConfig.getPvtxResolution());
                mProvision.setMaxResolutionRx(mediaConfig.getPvrxResolution());
                mProvision.setMaxFrameRateTx(mediaConfig.getPvtxFrameRate());
                mProvision.setMaxFrameRateRx(mediaConfig.getPvrxFrameRate());
                mProvision.setEncoderGroups(mediaConfig.getPvtxEncoderGroups());

                mProvision.setMaxResolutionTx265(mediaConfig.getPvtxResolution265());
                mProvision.setMaxResolutionRx265(mediaConfig.getPvrxResolution265());
                mProvision.setMaxFrameRateTx265(mediaConfig.getPvtxFrameRate265());
                mProvision.setMaxFrameRateRx265(mediaConfig.getPvrxFrameRate265());
                mProvision.setEncoderGroups265(mediaConfig.getPvtxEncoderGroups265V2());
                sendProvision();
            }
        }
        if (CommonUtils2.isNotBlank(con.getRemoteSDKConfig())) {
            sendProvision(con.getRemoteSDKConfig());
        }

        // For user 42 the key is "42_enableFaceDetect". The value is stored as received, including
        // null.
        String key = mDBA.getLoginUser().getId() + "_enableFaceDetect";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("enableFaceDetect", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, con.getEnableFaceDetect());
        editor.commit();

        mProvision.setEnableOpus(con.isEnableOpus());
        sendProvision();

        // Only the text "true", in any case, enables the new flow control. Any other text disables
        // it, and a missing field leaves it unchanged.
        if (con.getFlowControl() != null) {
            saveEnableNewFc(con.getFlowControl().equalsIgnoreCase("true"));
        }
        sendAudioConfig(con.getAudioConfig());
    }

    /**
     * A parse or database failure is only printed, and no 4522 message is sent.
     */
    private void handleAddCmr(String message) {
        try {
            CloudMeetingRoom cmr = JsonUtils.fromJson(message, CloudMeetingRoom.class);
            mDBA.createOrUpdateCmr(cmr);
            sendMessage(4522, 200, cmr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleUpdateCmr(String message) {
        try {
            CloudMeetingRoom cmr = JsonUtils.fromJson(message, CloudMeetingRoom.class);
            // Updates for rooms not stored locally are dropped without a message.
            if (mDBA.existCmr(cmr.getId())) {
                mDBA.createOrUpdateCmr(cmr);
                sendMessage(4521, 200, cmr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleUpdateObserverPermission(String message) {
        try {
            UpdateObserverPermission update = JsonUtils.fromJson(message, UpdateObserverPermission.class);
            // Permission changes apply only to devices with a local config. Others are ignored.
            if (mDBA.getDeviceConfig(update.getNemoId()) != null) {
                mDBA.updateObserverPermission(update.getNemoId(), update.isHasObserverPermission());
                Bundle data = new Bundle();
                data.putLong("nemoId", update.getNemoId());
                data.putBoolean("hasObserverPermission", update.isHasObserverPermission());
                sendMessage(4610, 200, 0, null, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored event is read before it is removed because its device id is needed for the batch.
     * This flush fires 500 ms after the removal.
     */
    private void handleRemoveKeyEvent(long keyid) {
        KeyNemoEvent event = mDBA.getKeyNemoEvent(keyid);
        cachedKeyEvent.add(event.getDevice());
        mDBA.removeKeyNemoEvent(keyid);
        delayRealNotifHandler.removeCallbacks(delayRecordingFile);
        delayRealNotifHandler.postDelayed(delayKeyEven, 500);
    }

    /**
     * The local row is found by favorite id, but the key event is found by the vod's file id. The
     * message carries the stored copy, not the parsed one.
     */
    private void handleRemoveFavoriteVod(String message) {
        //1:remove the favorite vod
        VodFile favoriteVod = JsonUtils.fromJson(message, VodFile.class);
        VodFile dbVod = mDBA.getVodFileByFavoriteId(favoriteVod.getFavoriteId());
        if (dbVod == null) {
            L.e("BMP", "Can not find the favorite vod in local db,vod:" + favoriteVod);
            return;
        }
        mDBA.deleteVodFile(dbVod.getFavoriteId());
        //2:remove the key event from device
        KeyNemoEvent keyEvent = mDBA.getKeyNemoEvent(favoriteVod.getFileId());
        if (keyEvent != null) {
            keyEvent.setFavority(false);
            mDBA.updateKeyNemoEvent(keyEvent);
        }
        sendMessage(4056, dbVod);
    }

    /**
     * All vods of the room are cleared, and the room id is echoed back with 4606.
     */
    private void handleClearCMRVod(String message) {
        ClearCMRVod curMessage = JsonUtils.fromJson(message, ClearCMRVod.class);
        mDBA.clearCMRVodsByCMRId(curMessage.getMeetingRoomid());
        sendMessage(4606, 200, curMessage.getMeetingRoomid());
    }

    private void handleScheduledMeetingCreated(String message) {
        ScheduledMeeting scm = JsonUtils.fromJson(message, ScheduledMeeting.class);
        L.i("BMP", "send message to activity, id " + scm.getId());
        sendScheduleNotification(scm.getId());
    }

    private void handleScheduledMeetingUpdated(String message) {
        ScheduledMeeting scm = JsonUtils.fromJson(message, ScheduledMeeting.class);
        scm.setReadStatus(0);
        L.i("BMP", "send message to activity, id: " + scm.getId());
        sendScheduleNotification(scm.getId());
    }

    private void handleScheduledMeetingDeleted(String message) {
        IDField scm = JsonUtils.fromJson(message, IDField.class);
        L.i("BMP", "send message to activity, id: " + scm.getId());
        sendScheduleNotification(scm.getId());
    }

    private void handleAddContactMemberToEnterPrise(String message) {
        UpdateUserEnterpriseStatus updateUserEnterpriseStatus = JsonUtils.fromJson(message,
                UpdateUserEnterpriseStatus.class);
        // An empty enterprise id is ignored. Otherwise the user is marked as in the enterprise and
        // contacts are reloaded.
        if (!TextUtils.isEmpty(updateUserEnterpriseStatus.getEnterpriseId())) {
            mDBA.updateLoginResponseUserinEnterpriseById(true);
            sendMessage(5020, null);
            initContactZip(true);
        }
    }

    /**
     *  处理 voteStart 服务通知
     */
    private void handleVoteStart(NotificationRest data){
        // Null notifications are ignored without a message.
        if (data==null){
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteStart" + data.getContent());
        VoteStartResponse response= JsonUtils.fromJson(data.getContent(),VoteStartResponse.class);
        sendMessage(5023, response);
    }
    /**
     * 对端挂断通知
     */
    private void remoteHangUp(){
        L.i("BMP","remoteHangUp");
        Message msg = Message.obtain();
        msg.what = 5030;
        sendMessage2Activity(msg);
    }

    private void hangUpResponse(){
        L.i("BMP","remoteHangUp");
        Message msg = Message.obtain();
        msg.what = 5032;
        sendMessage2Activity(msg);
    }
    /**
     * 处理 voteStop 服务通知
     */
    private void handleVoteStop(NotificationRest data){
        if (data==null){
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteStop" + data.getContent());
        VoteStopResponse response= JsonUtils.fromJson(data.getContent(),VoteStopResponse.class);
        sendMessage(5024, response);
    }
    /**
     * 公布投票结果 服务通知
     */
    private void handleVoteAnswerPublish(NotificationRest data){
        if (data==null){
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteAnswerPublish" + data.getContent());
        PublicAnswerResponse response= JsonUtils.fromJson(data.getContent(),PublicAnswerResponse.class);
        sendMessage(5033, response);
    }

    /**
     * 处理 voteScanUser 服务通知，不带内容转发
     */
    private void handleVoteScanUser(NotificationRest data){
        if (data==null){
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteScanUser" + data.getContent());
        sendMessage(5025, null);
    }

    /**
     * 更新企业联系人
     */
    public void handleUpdateContactEnterPrise() {
        sendMessage(4701, null);
    }

    /**
     * 清空企业联系人，并重置通讯录状态
     */
    public void handleClearContactEnterPrise(){
        mDBA.updateLoginResponseUserinEnterpriseById(true);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
        mDBA.cleanContactTable();

        // Keys are per user. For user 42 they are "42_isInsertData", "42enterpriseId" (no
        // underscore) and "42_version", exactly as built here.
        name = mDBA.getLoginUser().getId() + "_" + "isInsertData";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("contactstate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, false);
        editor.putString(mDBA.getLoginUser().getId()+"enterpriseId","");
        editor.putInt(mDBA.getLoginUser().getId() + "_" + "version",0);
        // commit() writes synchronously, so the reset contact state is on disk before 5019 is
        // sent.
        editor.commit();

        sendMessage(5019, null);
    }
    /**
     * 清空企业联系人后重新加载通讯录
     */
    public void handleClearAndAddContactEnterPrise(){
         // The clear must run first so the reload starts from an empty contact table with
         // isInsertData set to false.
         clearContactEnterPrise();
         initContactZip(true);
    }

    /**
     * Like handleClearContactEnterPrise, but it keeps the stored enterpriseId and version. It also
     * sends 5020 after 5019.
     */
    public void clearContactEnterPrise() {
        mDBA.updateLoginResponseUserinEnterpriseById(true);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
        mDBA.cleanContactTable();

        name = mDBA.getLoginUser().getId() + "_" + "isInsertData";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("contactstate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, false);
        editor.commit();

        sendMessage(5019, null);
        mDBA.updateLoginResponseUserinEnterpriseById(true);
        sendMessage(5020, null);
    }


    /**
     * 处理移出企业的通知，清空企业联系人
     */
    private void handleDeleteContactMemberToEnterPrise(String message) {
        UpdateUserEnterpriseStatus updateUserEnterpriseStatus = JsonUtils.fromJson(message,
                UpdateUserEnterpriseStatus.class);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise start: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise()+"："+"updateUserEnterpriseStatus："+ updateUserEnterpriseStatus.toString()+"："+ "getEnterpriseId："+updateUserEnterpriseStatus.getEnterpriseId());
        // A notice without an enterprise id changes nothing. Otherwise the user is marked as out
        // of the enterprise and the contacts are wiped.
        if (!TextUtils.isEmpty(updateUserEnterpriseStatus.getEnterpriseId())) {

            L.i("BMP", "handleDeleteContactMemberToEnterPrise before: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
            mDBA.updateLoginResponseUserinEnterpriseById(false);
            L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
            mDBA.cleanContactTable();

            name = mDBA.getLoginUser().getId() + "_" + "isInsertData";
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("contactstate", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(name, false);
            editor.commit();

            sendMessage(5019, null);
        }
    }

    private void sendScheduleNotification(String db_id) {
        Message msg = Message.obtain();
        msg.what = 5012;
        msg.obj = db_id;
        sendMessage2Activity(msg);
    }

    /**
     * Unlike handleRemoveFavoriteVod, this leaves key events untouched and replies with 4605.
     */
    private void handleCMRVodRemoved(String message) {
        //1:remove the favorite vod
        VodFile favoriteVod = JsonUtils.fromJson(message, VodFile.class);
        VodFile dbVod = mDBA.getVodFileByFavoriteId(favoriteVod.getFavoriteId());
        if (dbVod == null) {
            L.e("BMP", "Can not find the favorite vod in local db,vod:" + favoriteVod);
            return;
        }
        mDBA.deleteVodFile(dbVod.getFavoriteId());
        sendMessage(4605, 200, 0, dbVod);
    }

    private void handleKeyEvent(long userId, String message) {
        KeyNemoEvent event = JsonUtils.fromJson(message, KeyNemoEvent.class);
        event.setFavority(isKeyEventFavorite(userId, event));
        try {
            // The device id is cached before the save, so its device is still included in the next
            // flush even if saveTopKeyEvent throws.
            cachedKeyEvent.add(event.getDevice());
            mDBA.saveTopKeyEvent(event);
        } catch (Exception e) {
            L.e("BMP", "sql error", e);
        }
        // Only type 1 events restart the one-second timer. A burst of type 1 events yields a
        // single 4043 message one second after the last of them. Other types wait in
        // cachedKeyEvent for the next flush.
        if (event.getType() == 1) {
            delayRealNotifHandler.removeCallbacks(delayKeyEven);
            delayRealNotifHandler.postDelayed(delayKeyEven, 1000);
        }
    }

    /**
     * An event counts as favorite only when the current user wrote it and its type is 0 or 2.
     */
    private boolean isKeyEventFavorite(long userId, KeyNemoEvent event) {
        return userId == event.getAuthor() && (event.getType() == 0 ||
                event.getType() == 2);
    }


    private void handleFriendUpdated(NotificationContent con) {
        // A missing or non-numeric friend id throws NumberFormatException here, and it is not
        // caught in this method.
        long id = Long.parseLong(con.getFriendid());
        UserProfile profile = mDBA.getContactById(id);
        // Updates for people not in the local contacts are ignored.
        if (profile != null) {
            profile.setDisplayName(con.getDisplayname());
            profile.setProfilePicture(con.getProfilepicture());

            mDBA.createOrUpdateContact(profile);

            sendMessage(4062, profile);
        }
    }

    private void handleEnterpriseContactReset() {
        mDBA.deleteAllEnterprises();
        sendMessage(4701, null);
    }

    private void handleNemoAvatarChanged(NotificationContent con) {
        long nemoId = con.getNemoid();
        String avatar = con.getAvatar();
        UserDevice dev = mDBA.getDeviceById(nemoId);
        if (dev != null) {
            dev.setAvatar(avatar);

            mDBA.updateDevice(dev);

            Message msg = Message.obtain();
            msg.what = 4077;
            msg.arg1 = 200;
            // getData() creates the message Bundle if none exists, so values can be put in
            // directly.
            msg.getData().putLong("nemoId", nemoId);
            msg.getData().putString("avatar", avatar);
            sendMessage2Activity(msg);
        }
    }

    /**
     * The vod is saved first. A notification is raised only when someone other than the logged-in
     * user added it. Type 2 names the device, and other types name the operator, falling back to
     * the "someone" text. Any exception, including one from the notification, skips the 4604
     * reply.
     */
    private void handleCMRVodAdded(long userId, String message) {
        try {
            VodFile vod = JsonUtils.fromJson(message, VodFile.class);
            mDBA.saveVodFile(vod);
            if (vod.getOperator() != mDBA.getLoginUser().getId()) {
                UserProfile profile = mDBA.getContactById(vod.getOperator());
                String notify;
                if (vod.getType() == 2L) {
                    notify = mContext.getString(R.string.notice_someone_record_new_vod, CommonUtils2.toStringOrDefault(vod.getDeviceName(), ""));
                } else {
                    String username = "";
                    if (profile != null) {
                        username = profile.getDisplayName();
                    }
                    if (TextUtils.isEmpty(username)) {
                        username = mContext.getResources().getString(R.string.someone);
                    }
                    notify = username + mContext.getResources().getString(R.string.notice_receive_new_vod);
                }
                ToNotificationBar noitfy = new ToNotificationBar("ADD_FAVORITE_VOD",
                        notify);
                sendNotificationBarMessage(noitfy);
                DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, notify, mDBA.getDeskTopBadgeCount());
            }
            sendMessage(4604, 200, Long.valueOf(vod.getDevice()));
        } catch (Exception e) {
            L.e("BMP", "handle add favorite vod error, userId=" + userId + ",error msg is" + e.getMessage());
        }
    }

    /**
     * Same flow as handleCMRVodAdded, but it completes with 4055 instead of 4604.
     */
    private void handleAddFavoriteVod(long userId, String message) {
        try {
            VodFile vod = JsonUtils.fromJson(message, VodFile.class);
            mDBA.saveVodFile(vod);
            if (vod.getOperator() != mDBA.getLoginUser().getId()) {
                UserProfile profile = mDBA.getContactById(vod.getOperator());
                String notify;
                if (vod.getType() == 2L) {
                    notify = mContext.getString(R.string.notice_someone_record_new_vod, CommonUtils2.toStringOrDefault(vod.getDeviceName(), ""));
                } else {
                    String username = "";
                    if (profile != null) {
                        username = profile.getDisplayName();
                    }
                    if (TextUtils.isEmpty(username)) {
                        username = mContext.getResources().getString(R.string.someone);
                    }
                    notify = username + mContext.getResources().getString(R.string.notice_receive_new_vod);
                }
                ToNotificationBar noitfy = new ToNotificationBar("ADD_FAVORITE_VOD",
                        notify);
                sendNotificationBarMessage(noitfy);
                DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, notify, mDBA.getDeskTopBadgeCount());
            }
            sendMessage(4055, 200, Long.valueOf(vod.getDevice()));
        } catch (Exception e) {
            L.e("BMP", "handle add favorite vod error, userId=" + userId + ",error msg is" + e.getMessage());
        }
    }

    /**
     * Only the stored copy is refreshed. No message is sent.
     */
    private void handleFavoriteVodChanged(long userId, String message) {
        try {
            VodFile vod = JsonUtils.fromJson(message, VodFile.class);
            mDBA.saveVodFile(vod);
        } catch (Exception e) {
            L.e("BMP", "handle favorite vod changed error, userId=" + userId + ",error msg is" + e.getMessage());
        }
    }

    /**
     * Presence for devices not stored locally is dropped.
     */
    private void processDevicePresence(String msg, long userId) {
        NotificationContent con = JsonUtils.fromJson(msg, NotificationContent.class);
        UserDevice dev = mDBA.getDeviceById(con.getDeviceId());
        if (dev != null) {
            dev.setPresence(con.getPresence());
            mDBA.createOrUpdateDevice(dev);
            sendMessage(4104, dev);
        }
    }

    /**
     * On 200 the name is saved and sent back. Otherwise the result code and the original obj are
     * passed on unchanged.
     */
    private void handleNemoNameChangedResq(Message msg) {
        if (msg.arg1 == 200) {
            long nemoId = msg.getData().getLong("nemoId");
            String nemoName = msg.getData().getString("nemoName");
            handleNemoNameChanged(nemoName, nemoId);
            sendMessage(4105, msg.arg1, nemoName);
        } else {
            sendMessage(4105, msg.arg1, msg.obj);
        }
    }

    private void handleNemoNameChanged(String nemoName, long nemoId) {
        mDBA.updateNemoName(nemoName, nemoId);
        sendMessage(4103, null);
    }


}
