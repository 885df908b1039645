/*
 * Wires the business layer into the module container and splits its work two ways. setContainer
 * builds the processor and a background-priority thread, then queues the processor's init ahead of
 * everything else. destroy stops that thread once; after that, commands sent through onMessage are
 * logged and dropped. Most command methods fill a Message's what, obj or Bundle, but some, such as
 * syncUserConfig or updateBindEmailStatus, call the processor or the DatabaseAccessor directly on
 * the caller's thread. Most list getters fetch whole tables from the DatabaseAccessor and filter,
 * count or merge them in memory, so each call re-reads the data.
 */
package com.valvirex.android.business;

import android.content.Context;
import android.database.Cursor;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.utils.ThreadedHandler;

import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.business.contact.ContactStateParams;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.db.po.EnterpriseContactGroup;
import com.valvirex.android.db.po.EnterpriseContactNemo;
import com.valvirex.android.db.po.EnterpriseContactUser;
import com.valvirex.android.preferences.ContactStatePreference;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.rest.model.AiUserInfoResponse;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * Front end of the business module: each command is packed into a Message with its BusinessMsg
 * code and posted to one background thread, where mProcessor handles it. Getters read the
 * database or the processor on the caller's thread.
 */
public class BusinessModule implements Module {

    /**
     * Log tag used only by the face-info lookups; the other log lines in this class are written
     * without it.
     */
    private static final String TAG = "BusinessModule";

    /**
     * Name given to the worker thread created in setContainer.
     */
    private final String THREAD_NAME = "BusinessModuleThread";

    /**
     * Handles queued commands on the business thread. Several getters and helpers also call it
     * directly on the caller's thread. It stays null until setContainer runs, so those calls need
     * the container to have been set first.
     */
    private BusinessModuleProcessor mProcessor;
    /**
     * Worker thread and its handler. It is null before setContainer and again after destroy, and
     * onMessage uses that to tell whether commands can still run.
     */
    private ThreadedHandler businessThread;
    /**
     * Guards the stop in destroy, so two callers cannot both stop and clear the thread.
     */
    private Object mModuleLock = new Object();
    private Context mContext;
    private ModuleContainer mModuleContainer;
    /**
     * Database access for the direct getters and writers. It is created with the module, so it can
     * be used before setContainer has run.
     */
    private DatabaseAccessor mDBA = new DatabaseAccessor();

    public BusinessModule(Context context) {
        this.mContext = context;
    }

    @Override
    public ModuleTag getModuleTag() {
        // Identifies this instance to the container as the business module.
        return ModuleTag.BUSINESS_MODULE;
    }

    @Override
    public void setContainer(ModuleContainer container) {
        this.mModuleContainer = container;
        // The processor's delayed handler binds to this thread's looper.
        this.mProcessor = new BusinessModuleProcessor(mModuleContainer, mContext);
        // mProcessor is handed to the new thread here, which is why it is built on the line above.
        // Background priority keeps this work below the UI thread.
        businessThread = ThreadedHandler.create(THREAD_NAME, android.os.Process.THREAD_PRIORITY_BACKGROUND, mProcessor);
        // Posted first, so the managers have their handler before any command runs.
        businessThread.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the business thread, so init and every later command share one thread
                // and run one after another rather than at the same time.
                mProcessor.init(businessThread);
            }
        });
    }

    @Override
    public void onMessage(ModuleTag moduleTag, Message message) {
        // The sender's tag is ignored. A message from any module is forwarded unchanged, with its
        // own what code, to the business thread.
        onMessage(message);
    }

    private void onMessage(Message message) {
        // A null thread means setContainer has not run yet or destroy already has. The message is
        // then logged and dropped, not kept for later.
        if (businessThread != null) {
            businessThread.sendMessage(message);
        } else {
            L.e("BusinessModule, onMessage, businessThread is NULL!");
        }
    }

    /**
     * The three sendMessage helpers take a pooled Message and differ only in where the payload
     * goes: nowhere, in obj, or in a Bundle set as its data.
     */
    private void sendMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        onMessage(msg);
    }

    private void sendMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        onMessage(msg);
    }

    private void sendMessage(int what, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        // setData replaces any Bundle already on the message. Methods that need both obj and
        // extras, such as login and uploadNemoAvatar, fill getData instead.
        msg.setData(data);
        onMessage(msg);
    }

    @Override
    public void destroy() {
        // The unlocked check skips the lock when the thread is already gone. The check inside the
        // lock makes sure only one caller stops it.
        if (businessThread != null) {
            synchronized (mModuleLock) {
                if (businessThread != null) {
                    L.i("Stopping BusinessThread...");
                    businessThread.stop();
                    // Clearing the field turns every later command sent through onMessage into a
                    // logged no-op.
                    businessThread = null;
                }
            }
        }
    }

    /**
     * ==================================================================================================================================
     * Account
     */

    public void login(LoginParams params, boolean autoLogin) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.LOGIN;
        msg.obj = params;
        // getData creates the Bundle on first use. The flag travels beside the params in obj, so
        // both arrive in one message.
        msg.getData().putBoolean("autoLogin", autoLogin);
        onMessage(msg);
    }

    public void logout() {
        sendMessage(BusinessMsg.LOGOUT);
    }

    public void anonymousLogin(LoginParams params) {
        sendMessage(BusinessMsg.ANONYMOUS_LOGIN, params);
    }

    public void anonymousLogout() {
        sendMessage(BusinessMsg.ANONYMOUS_LOGOUT);
    }

    public void anonymousRemoteLogout() {
        sendMessage(BusinessMsg.ANONYMOUS_REMOTE_LOGOUT);
    }

    public void anonymousStartPush() {
        // Uses a Msg.Business code rather than a BusinessMsg one, but goes through the same queue.
        sendMessage(Msg.Business.BS_ANONYMOUS_STARTPUSH);
    }

    public void remoteHangUp() {
        sendMessage(BusinessMsg.REMOTE_HANGUP);
    }

    public void hangUpResponse() {
        sendMessage(BusinessMsg.QUERY_HANGUP_RESPONSE);
    }

    public void noticeEndMeeting() {
        sendMessage(BusinessMsg.NOTICE_ENDMEETING);
    }

    public void sign(SignParams signParams) {
        sendMessage(BusinessMsg.SIGN, signParams);
    }

    public void register(RegisterParams params) {
        sendMessage(BusinessMsg.REGISTER, params);
    }

    public void sendActivationCode(String phoneNumber, String deviceSn, String channel) {
        // Each value travels under its own Bundle key. A reader asking for any other key name gets
        // null.
        Bundle data = new Bundle();
        data.putString("phoneNumber", phoneNumber);
        data.putString("deviceSn", deviceSn);
        data.putString("channel", channel);
        sendMessage(BusinessMsg.SEND_ACTIVATION_CODE, data);
    }

    /**
     * Uses the same three keys as sendActivationCode. Only the what code tells the two requests
     * apart.
     */
    public void sendActivationCodeForResetPwd(String phoneNumber, String deviceSn, String channel) {
        Bundle data = new Bundle();
        data.putString("phoneNumber", phoneNumber);
        data.putString("deviceSn", deviceSn);
        data.putString("channel", channel);
        sendMessage(BusinessMsg.SEND_AV_CODE_RESET_PWD, data);
    }

    public void checkVerificationCode(String phone, String code) {
        Bundle data = new Bundle();
        data.putString("phone", phone);
        data.putString("code", code);
        sendMessage(BusinessMsg.CHECK_VERIFY_CODE, data);
    }

    public void changePassword(String oldPwd, String newPwd) {
        Bundle data = new Bundle();
        data.putString("oldPwd", oldPwd);
        data.putString("newPwd", newPwd);
        sendMessage(BusinessMsg.CHANGE_PASSWORD, data);
    }

    /**
     * Carries no old password, unlike changePassword; only the account, a verification code and
     * the new password are sent.
     */
    public void changePasswordReset(String account, String verificationCode, String newPassword) {
        Bundle data = new Bundle();
        data.putString("account", account);
        data.putString("verificationCode", verificationCode);
        data.putString("newPassword", newPassword);
        sendMessage(BusinessMsg.CHANGE_PASSWORD_RESET, data);
    }

    public void updateDisplayName(String displayName) {
        sendMessage(BusinessMsg.UPDATE_DISPLAY_NAME, displayName);
    }

    public void uploadProfilePicture(byte[] bytes) {
        // The bytes go in obj exactly as given; no size or format check is made here.
        sendMessage(BusinessMsg.UPLOAD_PROFILE_PICTURE, bytes);
    }

    public void updateUserKickedOutPrompt(String prompt) {
        sendMessage(BusinessMsg.UPDATE_KICKED_OUT_MSG, prompt);
    }

    public void bindEmail(BindEmailParam params) {
        sendMessage(BusinessMsg.BIND_EMAIL, params);
    }

    /**
     * Keeps a newly bound e-mail address and its validated flag in the stored login.
     */
    public void updateBindEmailStatus(String email, boolean status) {
        // Runs on the caller's thread, not the business thread. It reads the stored login, edits
        // its profile and writes it back. Nothing changes when no login or no profile is stored.
        LoginResponse response = mDBA.getLoginResponse();
        if (response != null && response.getUserProfile() != null) {
            response.getUserProfile().setEmail(email);
            response.getUserProfile().setValidate(status);
            mDBA.saveLoginResponse(response);
        }
    }

    public void fetchServerConfig(boolean isFromLoginActivity, boolean needInitBmp) {
        Bundle data = new Bundle();
        data.putBoolean("isFromLoginActivity", isFromLoginActivity);
        // The key for needInitBmp is need_init_bmp, which differs from the parameter's name.
        data.putBoolean("need_init_bmp", needInitBmp);
        sendMessage(BusinessMsg.FETCH_SERVER_CONFIG, data);
    }

    public void sendPushNotificationToken(String token, long deviceId) {
        Bundle data = new Bundle();
        data.putString("token", token);
        // The device id is stored as a long under deviceId, beside the token string.
        data.putLong("deviceId", deviceId);
        sendMessage(BusinessMsg.SEND_PUSH_NOTIFICATION_TOKEN, data);
    }

    public void sendFeedback(String message) {
        sendMessage(BusinessMsg.SEND_FEEDBACK, message);
    }

    public void syncUserConfig() {
        // Called straight on the processor from the caller's thread, so it is not ordered against
        // commands still waiting in the queue.
        mProcessor.SyncUserConfig();
    }

    public void updateUserDeviceConfig(Config config) {
        sendMessage(BusinessMsg.UPDATE_USERDEVICE_CONFIG, config);
    }

    public void sendSaveNetModeProvision(boolean isSaveNetModeOpen) {
        Bundle data = new Bundle();
        data.putBoolean("isSaveNetModeOpen", isSaveNetModeOpen);
        // Sent under the UPDATE_LOCAL_CONFIG code, with this single flag as its only value.
        sendMessage(BusinessMsg.UPDATE_LOCAL_CONFIG, data);
    }

    public void sendSocketFiveValidate(String ip, int port, String account, String pwd) {
        Bundle data = new Bundle();
        data.putString("socket_ip", ip);
        // The port is stored as an int; the other three values are strings under the socket_ keys.
        data.putInt("socket_port", port);
        data.putString("socket_account", account);
        data.putString("socket_pwd", pwd);
        sendMessage(BusinessMsg.UPDATE_SOCKET_DATA, data);
    }

    public void broadcastLocation() {
        sendMessage(BusinessMsg.BROADCAST_LOCATION);
    }

    public void getTmpKey() {
        sendMessage(BusinessMsg.QUERY_TMPKEY_REQUEST);
    }

    public boolean moveLoginInfo() {
        // Synchronous: the processor answers on the caller's thread.
        return mProcessor.moveLoginInfo();
    }

    public boolean checkNeedLogin() {
        // Answered from the database without going through the queue, so a login command that is
        // still queued is not yet reflected.
        return mDBA.checkNeedLogin();
    }

    public LoginResponse getLoginResponse() {
        return mDBA.getLoginResponse();
    }

    public UserProfile getLoginUser() {
        return mDBA.getLoginUser();
    }

    public UserDevice getLoginDevice() {
        return mDBA.getLoginDevice();
    }

    public LoginResponse getLastLoginUser() {
        return mDBA.getLastLoginResponse();
    }

    public UserConfig getUserConfig() {
        return mDBA.getUserConfig();
    }

    public VodStorageSpace getMyStorageSpace() {
        return mDBA.getVodStorageSpace();
    }

    public boolean checkDataLoaded(int type) {
        // Asks the processor directly; type is passed through unchanged.
        return mProcessor.checkDataLoaded(type);
    }

    /**
     * ==================================================================================================================================
     * Contacts and friends
     */

    public List<UserProfile> getContacts() {
        return mDBA.getContacts();
    }

    public UserProfile getContactById(long id) {
        return mDBA.getContactById(id);
    }

    public void queryUser(String number) {
        // Only queues the query. The number goes in obj as a String, and this method returns
        // before the query runs.
        sendMessage(BusinessMsg.QUERY_USER, number);
    }

    public void queryContactOnline(String uri) {
        queryContactOnline(uri, null);
    }

    /**
     * The label comes back with the answer, so the asker can tell its answers apart.
     */
    public void queryContactOnline(String uri, String label) {
        // Both values are wrapped in one ContactStateParams object in obj, so the label stays
        // paired with its uri.
        sendMessage(BusinessMsg.QUERY_CONTACTONLINE, new ContactStateParams(uri, label));
    }

    public void addFriend(long friendUserId, String message, long[] nemoIds, NemoPrivacy rules) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.ADD_FRIEND;
        // friendUserId, message, nemoIds and rules all go in the Bundle. putLongArray also accepts
        // a null nemoIds.
        msg.getData().putLong("friendUserId", friendUserId);
        msg.getData().putString("message", message);
        msg.getData().putLongArray("nemoIds", nemoIds);
        msg.getData().putParcelable("rules", rules);
        onMessage(msg);
    }

    public void removeFriend(long userId) {
        sendMessage(BusinessMsg.REMOVE_FRIEND, userId);
    }

    public void agreeFriendReq(String friendUserId, long[] nemoIds) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.AGREE_FRIEND_REQ;
        // Here friendUserId is a String, while addFriend stores it as a long under the same key
        // name.
        msg.getData().putString("friendUserId", friendUserId);
        msg.getData().putLongArray("nemoIds", nemoIds);
        onMessage(msg);
    }

    public void inviteFriend(String identifier, long[] nemos, NemoPrivacy rules) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.INVITE_FRIEND;
        msg.getData().putString("identifier", identifier);
        // The device ids go under nemos here, not nemoIds as in addFriend.
        msg.getData().putLongArray("nemos", nemos);
        msg.getData().putParcelable("rules", rules);
        onMessage(msg);
    }

    public void syncFriendInvitation() {
        sendMessage(BusinessMsg.SYNC_FRIEND_INVITATION);
    }

    public void agreeFriendInvitation(long userId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.AGREE_FRIEND_INVITATION;
        msg.getData().putLong("userId", userId);
        onMessage(msg);
    }

    public void getCopyLinkContent(String vcnumber) {
        Message msg = Message.obtain();
        // Another Msg.Business code; vcnumber is the only value.
        msg.what = Msg.Business.BS_GET_COPYLINKCONTENT;
        msg.getData().putString("vcnumber", vcnumber);
        onMessage(msg);
    }

    public AiUserInfoResponse getFaceInfo(long faceId) {
        try {
            // blockingFirst holds the calling thread until MeetingManager emits its first item or
            // fails.
            Object result = MeetingManager.getInstance().getFaceInfo(faceId).blockingFirst();
            // The result is turned into JSON and back to map it onto AiUserInfoResponse. Any
            // failure, in the request or the mapping, ends in the catch and returns null.
            return JsonUtils.fromJson(JsonUtils.toJson(result), AiUserInfoResponse.class);
        } catch (Exception e) {
            L.e(TAG, "getFaceInfo failed", e);
            return null;
        }
    }

    public List<AiUserInfoResponse> getMultiFaceInfo(long[] faceIds) {
        try {
            Object result = MeetingManager.getInstance().queryByIds(faceIds).blockingFirst();
            // Same blocking round trip as getFaceInfo. The TypeToken keeps the List's element
            // type, so each entry becomes an AiUserInfoResponse. Failure gives null, not an empty
            // list.
            return JsonUtils.fromJsonType(JsonUtils.toJson(result), new TypeToken<List<AiUserInfoResponse>>() {
            }.getType());
        } catch (Exception e) {
            L.e(TAG, "getMultiFaceInfo failed", e);
            return null;
        }
    }

    /**
     * ==================================================================================================================================
     * Messages and notifications
     */

    public List<UnitedMessage> getNewUnitedMsgs() {
        // Read from the processor on the caller's thread.
        return mProcessor.getNewUnitedMsgs();
    }

    /**
     * Read and unread messages together, the newest first.
     */
    public List<UnitedMessage> getAllUnitedMsgs() {
        // The status 0 list is copied into a fresh list before the status 1 list is added, so
        // sorting never reorders the processor's own lists.
        List<UnitedMessage> messages = new ArrayList<UnitedMessage>(mProcessor.getUnitedMsgsByStatus(0));
        messages.addAll(mProcessor.getUnitedMsgsByStatus(1));
        Collections.sort(messages, new Comparator<UnitedMessage>() {
            @Override
            public int compare(UnitedMessage m1, UnitedMessage m2) {
                // The arguments are swapped for descending order. For timestamps 5 and 9,
                // compare(5, 9) gives Long.compare(9, 5) > 0, so 9 comes first. Long.compare
                // avoids the overflow that subtracting and casting to int could cause.
                return Long.compare(m2.getSortTimestamp(), m1.getSortTimestamp());
            }
        });
        return messages;
    }

    public void updateUnitedMsgs2HasRead() {
        sendMessage(BusinessMsg.UNITED_MSGS_HAS_READ);
    }

    public void deleteAllNotifications() {
        // Deletes straight in the database on the caller's thread, unlike clearNotifications,
        // which is queued.
        mDBA.deleteAllUnitedMessage();
    }

    public void clearNotifications() {
        sendMessage(BusinessMsg.CLEAR_NOTIFS);
    }

    public void deleteNotification(String msgId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.DELETE_USER_NOTIFICATION_BY_ID;
        // The id goes under msgId as a String.
        msg.getData().putString("msgId", msgId);
        onMessage(msg);
    }

    public void updateNotificationToHasFinished(Notification notification) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.UPDATE_NEMO_NOTIFICATION_TO_HAS_FINISHED;
        // The Notification travels as a Parcelable under the key Notification, with a capital N.
        msg.getData().putParcelable("Notification", notification);
        onMessage(msg);
    }

    public int getDeskTopBadgeCount() {
        // Counted from the database on the caller's thread; it does not wait for a queued
        // updateDeskTopBadge.
        return mDBA.getDeskTopBadgeCount();
    }

    public void updateDeskTopBadge() {
        sendMessage(BusinessMsg.UPDATE_DESKTOP_BADGE);
    }

    public void syncContacts() {
        // Hands the business thread itself to ContactManager instead of queuing a message.
        ContactManager.getInstance().syncContacts(businessThread);
    }

    public void reloadSocketProxy() {
        // Posted, so sendProvision runs on the business thread rather than on the caller's thread.
        businessThread.post(new Runnable() {
            @Override
            public void run() {
                mProcessor.sendProvision();
            }
        });
    }

    public Promotion getLatestPromotion() {
        return mDBA.queryLatestPromotion();
    }

    public void updatePromotion2HasRead() {
        sendMessage(BusinessMsg.UPDATE_PROMOTION_TO_READ);
    }

    public void reportPromotion(String type, String msgId) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("msgId", msgId);
        // type and msgId are stored as strings under the same names.
        sendMessage(BusinessMsg.REPORT_PROMOTION, data);
    }

    public LayerOperation queryLayerOperation() {
        return mDBA.queryLayerOperation();
    }

    public void updateLayerOperation2HasRead() {
        mDBA.updateLayerOperation2HasRead();
    }

    public WelcomeOperation queryWelcomeOperation() {
        return mDBA.queryWelcomeOperation();
    }

    public void updateWelcomeOperation(WelcomeOperation welcomeOperation) {
        // Created or updated directly in the database on the caller's thread.
        mDBA.createOrUpdateWelcomeOperation(welcomeOperation);
    }

    public void reportShareEvent(String shareType, String shareUrl) {
        Bundle data = new Bundle();
        data.putString("shareType", shareType);
        data.putString("shareUrl", shareUrl);
        sendMessage(BusinessMsg.REPORT_SHARE_EVENT, data);
    }

    public void reportOperationActivity(String biztype, String type, String msgId) {
        Bundle data = new Bundle();
        data.putString("biztype", biztype);
        data.putString("type", type);
        data.putString("msgId", msgId);
        sendMessage(BusinessMsg.REPORT_OPERATION_ACTIVITY, data);
    }

    public void getPushAdvertUrl(String urlId) {
        Bundle data = new Bundle();
        data.putString("UrlId", urlId);
        // The key is UrlId, with a capital U.
        sendMessage(BusinessMsg.GET_ADVERT_URL, data);
    }

    public void clientHasNewVersion() {
        sendMessage(BusinessMsg.CLIENT_HAS_NEW_VERSION);
    }

    public void reportUpgradeEvent(String upgradeType) {
        Bundle data = new Bundle();
        data.putString("upgrade_type", upgradeType);
        // The key is upgrade_type, not the parameter's name.
        sendMessage(BusinessMsg.REPORT_UPGRADE_EVENT, data);
    }

    public void reportVerificationCode(String biztype, String promotedway, String action, String phonenumber) {
        Bundle data = new Bundle();
        data.putString("biztype", biztype);
        data.putString("promotedway", promotedway);
        data.putString("action", action);
        data.putString("phonenumber", phonenumber);
        // Four strings under their parameter names; none of them is checked here.
        sendMessage(BusinessMsg.REPORT_VERIFICATION_CODE, data);
    }

    public void reportAppStatus(String status) {
        Bundle data = new Bundle();
        data.putString("status", status);
        sendMessage(BusinessMsg.REPORT_APP_STATUS, data);
    }

    public void updateNewfeature() {
        sendMessage(BusinessMsg.UPDATE_NEW_FEATURE);
    }

    /**
     * ==================================================================================================================================
     * Devices
     */

    public UserDevice getDeviceById(long id) {
        return mDBA.getDeviceById(id);
    }

    public boolean isMyDevice(long deviceId) {
        return mDBA.isMyDevice(deviceId);
    }

    /**
     * The devices the user sees in the device list: every stored device but this phone.
     */
    public List<UserDevice> getDevicesForDeviceList() {
        // Read once before the loop. When no login device is stored, every device is kept.
        UserDevice loginDevice = mDBA.getLoginDevice();
        List<UserDevice> devices = new ArrayList<UserDevice>();
        for (UserDevice device : mDBA.queryDevices()) {
            // Compared by id, not by object. For example, stored ids 1, 2 and 3 with login device
            // 2 give 1 and 3.
            if (loginDevice == null || device.getId() != loginDevice.getId()) {
                devices.add(device);
            }
        }
        return devices;
    }

    public long countDevicesForDeviceList() {
        // Builds the whole filtered list just to count it.
        return getDevicesForDeviceList().size();
    }

    public boolean hasNemo() {
        // True when at least one device other than this phone is stored.
        return !getDevicesForDeviceList().isEmpty();
    }

    /**
     * The devices bound to the logged-in user.
     */
    public List<UserDevice> getMyDevices() {
        List<UserDevice> devices = new ArrayList<UserDevice>();
        // Starts from the device list, so this phone is never among the results, even when
        // isMyDevice would accept it.
        for (UserDevice device : getDevicesForDeviceList()) {
            if (mDBA.isMyDevice(device.getId())) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * The cloud meeting rooms first, then the devices of the device list, each with its flags.
     */
    public List<WrappedDevice> getWrappedDevices() {
        List<WrappedDevice> wrappedDevices = new ArrayList<WrappedDevice>();
        UserProfile user = mDBA.getLoginUser();
        LocalConfigPreference preference = new LocalConfigPreference(mContext);
        // Meeting rooms come first. Each gets the same red-tip flag, which is false when no user
        // is logged in.
        for (CloudMeetingRoom cmr : mDBA.getCmrs()) {
            WrappedDevice wrappedDevice = new WrappedDevice();
            wrappedDevice.setCmr(cmr);
            wrappedDevice.setXiaoyuLiveRedtipVisibility(user != null && preference.isRedTipVisible(user.getId()));
            wrappedDevices.add(wrappedDevice);
        }
        for (UserDevice device : getDevicesForDeviceList()) {
            WrappedDevice wrappedDevice = new WrappedDevice();
            wrappedDevice.setUserDevice(device);
            // Each device costs one database query for unread advice and one processor call for
            // its privacy flag.
            wrappedDevice.setHaveNettooleAdvice(hasUnreadNemoNettoolAdvice(device.getId()));
            wrappedDevice.setPrivacy(mProcessor.getPrivacyInDevice(device.getId()));
            wrappedDevices.add(wrappedDevice);
        }
        return wrappedDevices;
    }

    public Config getUserDeviceConfigById(long id) {
        return mDBA.getDeviceConfig(id);
    }

    public boolean getPrivacyInDevice(long deviceId) {
        return mProcessor.getPrivacyInDevice(deviceId);
    }

    /**
     * True when the user manages one of the devices, or when only one device is in the list and
     * the user is private in it.
     */
    public boolean isAdminOrIsPrivacyOnlyOneNemo() {
        // Any owned device answers true at once. Otherwise, one listed device with privacy set
        // gives true, while two devices, or none, give false.
        if (!getMyDevices().isEmpty()) {
            return true;
        }
        List<UserDevice> devices = getDevicesForDeviceList();
        return devices.size() == 1 && mProcessor.getPrivacyInDevice(devices.get(0).getId());
    }

    public Map<String, String> queryNemoAvatarsByNemoNumber() {
        Map<String, String> avatars = new HashMap<String, String>();
        for (UserDevice device : mDBA.queryDevices()) {
            // A later device with the same number overwrites the avatar of an earlier one. HashMap
            // also accepts a null number as a key.
            avatars.put(device.getNemoNumber(), device.getAvatar());
        }
        return avatars;
    }

    public Map<Long, String> queryNemoAvatarsByNemoId() {
        Map<Long, String> avatars = new HashMap<Long, String>();
        for (UserDevice device : mDBA.queryDevices()) {
            // Keyed by device id; a duplicate id keeps the last avatar read.
            avatars.put(device.getId(), device.getAvatar());
        }
        return avatars;
    }

    public void bindDevice(long deviceId, String deviceSn, String deviceType) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.BIND_DEVICE;
        // deviceSn, deviceType and deviceId go in the Bundle; bindDeviceByCode sends deviceCode in
        // place of deviceType.
        msg.getData().putString("deviceSn", deviceSn);
        msg.getData().putString("deviceType", deviceType);
        msg.getData().putLong("deviceId", deviceId);
        onMessage(msg);
    }

    public void bindDeviceByCode(String deviceCode, long deviceId, String deviceSn) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.BIND_DEVICE_BY_CODE;
        msg.getData().putLong("deviceId", deviceId);
        msg.getData().putString("deviceCode", deviceCode);
        msg.getData().putString("deviceSn", deviceSn);
        onMessage(msg);
    }

    public void unBindDevice(long deviceId) {
        // The long id is autoboxed into a Long in obj, as in removeFriend, exitCircle,
        // markEventPlayed and updateShare2HasRead.
        sendMessage(BusinessMsg.UN_BIND_DEVICE, deviceId);
    }

    public void updateNemoName(String nemoName, long nemoId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.UPDATE_NEMO_NAME;
        msg.getData().putLong("nemoId", nemoId);
        msg.getData().putString("nemoName", nemoName);
        onMessage(msg);
    }

    public void uploadNemoAvatar(long nemoId, byte[] bytes) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.UPLOAD_NEMO_AVATAR;
        // The bytes go in obj while nemoId goes in the Bundle, so both travel in one message.
        msg.obj = bytes;
        msg.getData().putLong("nemoId", nemoId);
        onMessage(msg);
    }

    public void queryNemoByNumber(String nemoNumber, boolean isFromDail) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.QUERY_NEMO_BY_NUMBER;
        msg.getData().putString("nemoNumber", nemoNumber);
        // isFromDail is the Bundle key, spelled as the parameter.
        msg.getData().putBoolean("isFromDail", isFromDail);
        onMessage(msg);
    }

    public void addNemoByNumber(long requesterId, String message, String nemoNumber, String requestType, CommunityRules[] rules) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.ADD_NEMO_BY_NUMBER;
        msg.getData().putLong("requesterId", requesterId);
        msg.getData().putString("message", message);
        msg.getData().putString("nemoNumber", nemoNumber);
        msg.getData().putString("requestType", requestType);
        // rules go as a Parcelable array under rules, beside the requester id, number and request
        // type.
        msg.getData().putParcelableArray("rules", rules);
        onMessage(msg);
    }

    public void agreeAddNemoReq(String nemoNumber, String requestType, long requesterId, CommunityRules[] rules) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.AGREE_ADD_NEMO_REQ;
        msg.getData().putLong("requesterId", requesterId);
        msg.getData().putString("nemoNumber", nemoNumber);
        msg.getData().putString("requestType", requestType);
        msg.getData().putParcelableArray("rules", rules);
        onMessage(msg);
    }

    public void addOrBindNemoByCode(String code, long deviceId, String mobileSn, boolean isCheckVNemo) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.ADD_OR_BIND_NEMO_BY_CODE;
        msg.getData().putString("code", code);
        msg.getData().putLong("deviceId", deviceId);
        msg.getData().putString("mobileSn", mobileSn);
        // Four values in the Bundle; isCheckVNemo is the only boolean.
        msg.getData().putBoolean("isCheckVNemo", isCheckVNemo);
        onMessage(msg);
    }

    public void changeManager(long nemoId, long userId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.CHANGE_MANAGER;
        msg.getData().putLong("nemoId", nemoId);
        msg.getData().putLong("userId", userId);
        onMessage(msg);
    }

    public boolean hasUnreadNemoNettoolAdvice(long nemoId) {
        // A null result from the query means there is no unread advice.
        return mDBA.queryUnreadNemoNettoolAdvice(nemoId) != null;
    }

    public NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId) {
        return mDBA.queryUnreadNemoNettoolAdvice(nemoId);
    }

    public void updateNemoNettoolAdvice2HasRead(long nemoId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.UPDATE_NEMO_NETTOOLE_ADVICE_2_HAS_READ;
        msg.getData().putLong("nemoId", nemoId);
        onMessage(msg);
    }

    public void saveXiaoyuLiveState() {
        // Runs on the processor from the caller's thread, not through the queue.
        mProcessor.saveXiaoyuLiveState();
    }

    /**
     * ==================================================================================================================================
     * Circles
     */

    public List<NemoCircle> queryNemoCircle() {
        return mDBA.queryNemoCircle();
    }

    public long countNemoCircle() {
        // Counts by loading the whole circle list.
        return mDBA.queryNemoCircle().size();
    }

    public NemoCircle queryNemoCircleById(long circleId) {
        return mDBA.queryNemoCircleById(circleId);
    }

    /**
     * The circle headed by the device; null when there is none.
     */
    public NemoCircle queryNemoCircleByDeviceId(long nemoId) {
        List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(nemoId);
        // Only the first match is returned; if more circles are stored for the device, they are
        // not reported.
        return circles.isEmpty() ? null : circles.get(0);
    }

    /**
     * The circles managed by the logged-in user.
     */
    public List<NemoCircle> getMyNemoCircles() {
        List<NemoCircle> circles = new ArrayList<NemoCircle>();
        UserProfile user = mDBA.getLoginUser();
        // Without a logged-in user no circle can match, so an empty list comes back, never null.
        if (user == null) {
            return circles;
        }
        for (NemoCircle circle : mDBA.queryNemoCircle()) {
            // Circles without a manager are skipped; the match is by user id.
            if (circle.getManager() != null && circle.getManager().getId() == user.getId()) {
                circles.add(circle);
            }
        }
        return circles;
    }

    public void updateNemoCircle(long nemoId, String nemoCircleData) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.UPDATE_NEMO_CIRCLE;
        msg.getData().putLong("nemoId", nemoId);
        // nemoCircleData is passed on as a string and is not parsed here.
        msg.getData().putString("nemoCircleData", nemoCircleData);
        onMessage(msg);
    }

    public void addNemoCircleMember(long nemoId, long memberId, String type, CommunityRules[] rules) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.ADD_CIRCLE_MEMBER;
        msg.getData().putLong("nemoId", nemoId);
        msg.getData().putLong("memberId", memberId);
        msg.getData().putString("type", type);
        msg.getData().putParcelableArray("rules", rules);
        onMessage(msg);
    }

    public void deleteNemoCircleMember(long nemoId, long memberId, String type) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.DELETE_CIRCLE_MEMBER;
        msg.getData().putLong("nemoId", nemoId);
        msg.getData().putLong("memberId", memberId);
        // Same keys as addNemoCircleMember, but no rules.
        msg.getData().putString("type", type);
        onMessage(msg);
    }

    public void exitCircle(long deviceId) {
        sendMessage(BusinessMsg.EXIT_CIRCLE, deviceId);
    }

    public void requestOptPrivacy(long nemoId, String memberType, long memberId, CommunityRules[] rules) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.OPT_AUTHORITY;
        msg.getData().putLong("nemoId", nemoId);
        msg.getData().putString("memberType", memberType);
        msg.getData().putLong("memberId", memberId);
        // memberType says which kind of member memberId names; rules go as a Parcelable array.
        msg.getData().putParcelableArray("rules", rules);
        onMessage(msg);
    }

    /**
     * ==================================================================================================================================
     * Recordings, albums and uploads
     */

    public String getVodUri(long id, String code) {
        // Built by the processor on the caller's thread.
        return mProcessor.getVodUri(id, code);
    }

    /**
     * The recordings of the devices, the latest first.
     */
    public List<VodFile> getVodFiles() {
        List<VodFile> vods = new ArrayList<VodFile>();
        for (VodFile vod : mDBA.queryVodFiles()) {
            // Device 0 marks a recording with no device. Such recordings are left to
            // queryHomelessVod or queryCMRVods, while a recording with both a device and a room
            // shows up here and in queryCMRVods.
            if (vod.getDevice() != 0) {
                vods.add(vod);
            }
        }
        return vods;
    }

    public VodFile getVodFileByFileId(long fileId) {
        for (VodFile vod : mDBA.queryVodFiles()) {
            // Linear scan; the first recording with that file id wins, and null means none is
            // stored.
            if (vod.getFileId() == fileId) {
                return vod;
            }
        }
        return null;
    }

    public List<VodFile> getVodFilesByNemoId(long nemoId) {
        List<VodFile> vods = new ArrayList<VodFile>();
        for (VodFile vod : mDBA.queryVodFiles()) {
            if (vod.getDevice() == nemoId) {
                vods.add(vod);
            }
        }
        return vods;
    }

    public VodFile getLatestVodFile(long nemoId) {
        List<VodFile> vods = getVodFilesByNemoId(nemoId);
        // The first entry of the device's list, in the order the database returns it; null when
        // the device has none.
        return vods.isEmpty() ? null : vods.get(0);
    }

    /**
     * Recordings that belong to no device and no meeting room.
     */
    public List<VodFile> queryHomelessVod() {
        List<VodFile> vods = new ArrayList<VodFile>();
        for (VodFile vod : mDBA.queryVodFiles()) {
            // Both conditions are needed, because device 0 alone would also catch meeting-room
            // recordings.
            if (vod.getDevice() == 0 && vod.getMeetingRoomId() == null) {
                vods.add(vod);
            }
        }
        return vods;
    }

    public VodFile queryLatestHomelessVod() {
        List<VodFile> vods = queryHomelessVod();
        return vods.isEmpty() ? null : vods.get(0);
    }

    public long countUnreadHomeless() {
        long count = 0;
        for (VodFile vod : queryHomelessVod()) {
            // Counts only unread entries; an empty homeless list gives 0.
            if (!vod.isHasRead()) {
                count++;
            }
        }
        return count;
    }

    public void updateHomeless2HasRead() {
        for (VodFile vod : queryHomelessVod()) {
            if (!vod.isHasRead()) {
                // Only unread recordings are marked, and each one is saved on its own on the
                // caller's thread, while updateCMRVod2HasRead goes through the queue.
                vod.setHasRead(true);
                mDBA.saveVodFile(vod);
            }
        }
    }

    /**
     * The recordings of the cloud meeting rooms.
     */
    public List<VodFile> queryCMRVods() {
        List<VodFile> vods = new ArrayList<VodFile>();
        for (VodFile vod : mDBA.queryVodFiles()) {
            // Any recording with a room id counts here, whatever its device.
            if (vod.getMeetingRoomId() != null) {
                vods.add(vod);
            }
        }
        return vods;
    }

    public VodFile queryLatestCMRVod() {
        List<VodFile> vods = queryCMRVods();
        return vods.isEmpty() ? null : vods.get(0);
    }

    public long countUnreadCMRVods() {
        long count = 0;
        for (VodFile vod : queryCMRVods()) {
            if (!vod.isHasRead()) {
                count++;
            }
        }
        return count;
    }

    public void updateCMRVod2HasRead() {
        sendMessage(BusinessMsg.UPDATE_CMR_VOD_2_HAS_READ);
    }

    public List<KeyNemoEvent> getKeyNemoEvents(long nemoId) {
        return mDBA.queryKeyNemoEvents(nemoId);
    }

    public KeyNemoEvent queryKeyEventById(long id) {
        return mDBA.queryKeyEventById(id);
    }

    public void markEventPlayed(long eventId) {
        sendMessage(BusinessMsg.MARK_KEY_EVENT_PLAYED, eventId);
    }

    public void requestFavorities(long nemoId, long fileId, String displayName, boolean openToCircle) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.REQUEST_FAVORITIES;
        msg.getData().putLong("nemoId", nemoId);
        msg.getData().putLong("fileId", fileId);
        msg.getData().putString("displayName", displayName);
        msg.getData().putBoolean("openToCircle", openToCircle);
        // Four values in the Bundle; openToCircle is the only boolean.
        onMessage(msg);
    }

    public void deleteRecordFile(long nemoId, long favoriteId, long fileId, long operatorId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.DELETE_RECORD_FILE;
        msg.getData().putLong("nemoId", nemoId);
        msg.getData().putLong("favoriteId", favoriteId);
        msg.getData().putLong("fileId", fileId);
        msg.getData().putLong("operatorId", operatorId);
        // All four ids are longs, stored under their parameter names.
        onMessage(msg);
    }

    public void renameFavorite(long favoriteId, long fileId, long operatorId, String displayName) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.RENAME_RECORD_FILE;
        msg.getData().putLong("favoriteId", favoriteId);
        msg.getData().putLong("fileId", fileId);
        msg.getData().putLong("operatorId", operatorId);
        msg.getData().putString("displayName", displayName);
        onMessage(msg);
    }

    public void deleteHomelessVod(long fileId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.DELETE_HOMELESS_RECORD_FILE;
        msg.getData().putLong("fileId", fileId);
        // Only fileId is sent; a homeless recording has no device or favorite id to pass.
        onMessage(msg);
    }

    public void deleteCMRVod(String cmrId, long favoriteId, long fileId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.DELETE_CMR_VOD_FILE;
        msg.getData().putString("cmrId", cmrId);
        msg.getData().putLong("favoriteId", favoriteId);
        // cmrId is a String, unlike the long ids used for device recordings.
        msg.getData().putLong("fileId", fileId);
        onMessage(msg);
    }

    public void genVodPublicUrl(long vodFileId, long favoriteId, long operatorId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.GEN_VOD_PUBLIC_URL;
        msg.getData().putLong("vodFileId", vodFileId);
        msg.getData().putLong("favoriteId", favoriteId);
        msg.getData().putLong("operatorId", operatorId);
        onMessage(msg);
    }

    /**
     * The logged-in user is the operator.
     */
    public void removeVodPublicUrl(long favoriteId, long vodFileId) {
        UserProfile user = mDBA.getLoginUser();
        Message msg = Message.obtain();
        msg.what = BusinessMsg.REMOVE_VOD_PUBLIC_URL;
        msg.getData().putLong("favoriteId", favoriteId);
        msg.getData().putLong("vodFileId", vodFileId);
        // Without a logged-in user, the operator id sent is 0.
        msg.getData().putLong("operatorId", user == null ? 0 : user.getId());
        onMessage(msg);
    }

    public void removeMetadata(long metadataId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.REMOVE_METADATA;
        msg.getData().putLong("metadataId", metadataId);
        onMessage(msg);
    }

    /**
     * The processor takes the recording's device under "nemoId".
     */
    public void updateFavoriteName(long fileId, String displayName) {
        VodFile vod = getVodFileByFileId(fileId);
        Message msg = Message.obtain();
        msg.what = BusinessMsg.UPDATE_FAVORITIES_NAME;
        msg.getData().putLong("fileId", fileId);
        // When the file id is not stored, nemoId is sent as 0.
        msg.getData().putLong("nemoId", vod == null ? 0 : vod.getDevice());
        msg.getData().putString("displayName", displayName);
        onMessage(msg);
    }

    public List<Album> queryAlbums(long nemoId) {
        return mDBA.queryAlbums(nemoId);
    }

    public Album getLatestAlbum(long nemoId) {
        List<Album> albums = mDBA.queryAlbums(nemoId);
        // The first album in the database's order, or null when the device has none.
        return albums.isEmpty() ? null : albums.get(0);
    }

    public long countUnreadFamilyAlbum() {
        long count = 0;
        // Uses the no-argument query, so unread albums of all devices count.
        for (Album album : mDBA.queryAlbums()) {
            if (!album.isHasRead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unread recordings and album records of the device.
     */
    public long countUnreadShare(long nemoId) {
        // Two unread recordings and one unread album for the device give 3; read items add
        // nothing.
        long count = 0;
        for (VodFile vod : getVodFilesByNemoId(nemoId)) {
            if (!vod.isHasRead()) {
                count++;
            }
        }
        for (Album album : mDBA.queryAlbums(nemoId)) {
            if (!album.isHasRead()) {
                count++;
            }
        }
        return count;
    }

    public void updateShare2HasRead(long nemoId) {
        sendMessage(BusinessMsg.UPDATE_SHARE_2_HAS_READ, nemoId);
    }

    public List<UploadFile> queryUploadFiles(long nemoId) {
        return mDBA.queryUploadFiles(nemoId);
    }

    public UploadFile getLatestUploadFile(long nemoId) {
        List<UploadFile> files = mDBA.queryUploadFiles(nemoId);
        // The first upload in the database's order, or null when there is none.
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * The ids are of the media store's images; their files are uploaded.
     */
    public void uploadImages(long nemoId, int[] ids) {
        List<String> files = new ArrayList<String>();
        for (int id : ids) {
            // One query per id, asking only for the DATA column, so getString(0) below is the
            // image's file path.
            Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?",
                    new String[]{String.valueOf(id)}, null);
            // A null cursor or an id with no row is skipped silently. Fewer paths than ids may be
            // sent, and the command is queued even when none were found.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    files.add(cursor.getString(0));
                }
                // Closed for every non-null cursor, whether or not a row was found.
                cursor.close();
            }
        }
        uploadFiles(nemoId, files.toArray(new String[0]));
    }

    public void uploadOneImage(long nemoId, String path) {
        uploadFiles(nemoId, new String[]{path});
    }

    private void uploadFiles(long nemoId, String[] files) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.UPLOAD_ALBUM_FILE;
        msg.getData().putLong("nemoId", nemoId);
        // uploadImages and uploadOneImage both end here; the paths go as a String array under
        // files.
        msg.getData().putStringArray("files", files);
        onMessage(msg);
    }

    public void reUploadAlbumPicture(long uploadId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.RE_UPLOAD_ALBUM_FILE;
        msg.getData().putLong("uploadId", uploadId);
        onMessage(msg);
    }

    public void deleteUploadFile(long id) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.DELETE_UPLOAD_FILE;
        // The key is Id, with a capital I.
        msg.getData().putLong("Id", id);
        onMessage(msg);
    }

    public void deleteAlbumFile(long nemoId, String recordId, long operatorId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.DELETE_ALBUM_FILE;
        msg.getData().putLong("nemoId", nemoId);
        msg.getData().putString("recordId", recordId);
        // recordId is a String, while the device and operator ids are longs.
        msg.getData().putLong("operatorId", operatorId);
        onMessage(msg);
    }

    /**
     * ==================================================================================================================================
     * Calls and meetings
     */

    public List<CallRecord> getCallRecord() {
        // Read on the caller's thread, so it may not yet include a record still queued by
        // saveCallRecord.
        return mDBA.queryCallRecord();
    }

    public CallRecord getCallRecordByNumber(String number) {
        return mDBA.queryCallRecordByNumber(number);
    }

    public CallRecord getCallRecordByRemoteUri(String remoteUri) {
        for (CallRecord record : mDBA.queryCallRecord()) {
            // A null remoteUri matches nothing, and calling equals on remoteUri keeps a record
            // with no remote URL from throwing. The first match wins.
            if (remoteUri != null && remoteUri.equals(record.getRemoteUrl())) {
                return record;
            }
        }
        return null;
    }

    public void updateCallRecordHasRead() {
        mDBA.updateCallRecordHasRead();
    }

    public void saveCallRecord(CallRecord record) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.SAVE_CALL_RECORD;
        // The record travels as a Serializable under callrecord.
        msg.getData().putSerializable("callrecord", record);
        onMessage(msg);
    }

    public void getCallUrlInfo(String number, String tag) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.QUERY_CALLURL_INFO_BY_NUMBER;
        msg.getData().putString("number", number);
        msg.getData().putString("tag", tag);
        // tag travels with the query, so an answer can be paired with its request.
        onMessage(msg);
    }

    public void incomingcallUrlInfo(String remoteUrl, String tag) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.QUERY_CALLURL_INFO_BY_REMOTEURL;
        msg.getData().putString("remoteUrl", remoteUrl);
        msg.getData().putString("tag", tag);
        onMessage(msg);
    }

    public void checkConferencePwd(String number, String pwd, boolean isConference, String tag) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.CHECK_ROOM_PWD;
        msg.getData().putString("number", number);
        msg.getData().putString("pwd", pwd);
        msg.getData().putBoolean("isConference", isConference);
        // isConference and tag travel with the number and password under their own keys.
        msg.getData().putString("tag", tag);
        onMessage(msg);
    }

    /**
     * A device's password goes through the same check as a meeting room's.
     */
    public void checkNemoPwd(String number, String pwd, String tag) {
        // isConference is sent as false for a device number.
        checkConferencePwd(number, pwd, false, tag);
    }

    public CloudMeetingRoom getCmr() {
        List<CloudMeetingRoom> cmrs = mDBA.getCmrs();
        // Only the first stored meeting room is returned; null when there is none.
        return cmrs.isEmpty() ? null : cmrs.get(0);
    }

    public boolean isMyCMRNumber(String number) {
        // Checked by the processor on the caller's thread.
        return mProcessor.isMyCMRNumber(number);
    }

    public void queryUserCmr(long userId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.QUERY_USER_CMR;
        msg.getData().putLong("userId", userId);
        onMessage(msg);
    }

    public void requestCmrShareUrl(String cmrId, String cmrNumber) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.REQUEST_CMR_SHARE_URL;
        msg.getData().putString("cmrId", cmrId);
        msg.getData().putString("cmrNumber", cmrNumber);
        onMessage(msg);
    }

    public void reportCmrShare(String cmrId, String status) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.REPORT_CMR_SHARE;
        msg.getData().putString("cmrId", cmrId);
        msg.getData().putString("status", status);
        onMessage(msg);
    }

    public void handup(String meetingId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.HANDUP;
        // The meeting id is stored under the key cmrNumber, which handup, handdown and endSpeech
        // all share.
        msg.getData().putString("cmrNumber", meetingId);
        onMessage(msg);
    }

    public void handdown(String meetingId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.HANDDOWN;
        msg.getData().putString("cmrNumber", meetingId);
        onMessage(msg);
    }

    public void endSpeech(String meetingId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.END_SPEECH;
        msg.getData().putString("cmrNumber", meetingId);
        onMessage(msg);
    }

    public void checkRecordingPermission(String confNumber) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.CHECK_RECORDING_PERMISSION;
        msg.getData().putString("confNumber", confNumber);
        onMessage(msg);
    }

    public void checkRecordingStorage(String recordingUrl) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.CHECK_RECORDING_STORAGE;
        msg.getData().putString("recordingUrl", recordingUrl);
        // Only the recording URL is sent; no account data is added here.
        onMessage(msg);
    }

    public void queryLiveAudienceCount(String liveId) {
        Message msg = Message.obtain();
        msg.what = BusinessMsg.QUERY_LIVE_AUDIENCE_COUNT;
        msg.getData().putString("liveId", liveId);
        onMessage(msg);
    }

    /**
     * ==================================================================================================================================
     * Enterprise contacts
     */

    public String getEnterpriseName() {
        // Read from preferences for the user id that UrlManager holds, not from the database.
        return ContactStatePreference.getInstance().getEnterpriseName(UrlManager.getUserId());
    }

    /**
     * The enterprise's users, devices and groups.
     */
    public List<EnterpriseContact> queryEnterpriseContact() {
        List<EnterpriseContact> contacts = new ArrayList<EnterpriseContact>();
        // The order is fixed: users, then devices, then groups.
        for (EnterpriseContactUser user : mDBA.queryEnterpriseContactUsers()) {
            contacts.add(new EnterpriseContact(user));
        }
        for (EnterpriseContactNemo nemo : mDBA.queryEnterpriseContactNemos()) {
            contacts.add(new EnterpriseContact(nemo));
        }
        for (EnterpriseContactGroup group : mDBA.queryEnterpriseContactGroups()) {
            contacts.add(new EnterpriseContact(group));
        }
        return contacts;
    }

    public boolean hasEnterpriseContact() {
        // Builds the whole merged list just to test whether it is empty.
        return !queryEnterpriseContact().isEmpty();
    }

    /**
     * The users and devices listed in the group groupItemId of the enterprise currentId.
     */
    public ArrayList<EnterpriseContact> queryEnterpriseContactGroupItems(String currentId, String groupItemId) {
        ArrayList<EnterpriseContact> contacts = new ArrayList<EnterpriseContact>();
        for (EnterpriseContactGroup group : mDBA.queryEnterpriseContactGroups()) {
            // Both the group id and the enterprise id must match. If several groups match, their
            // members are added once per group.
            if (group.getId().equals(groupItemId) && group.getEnterpriseId().equals(currentId)) {
                // Ids are comma-separated: "3,7" gives ["3", "7"]. Matching is exact string
                // equality, so spaces around an id stop it from matching.
                List<String> userIds = Arrays.asList(group.getUserIds().split(","));
                List<String> nemoIds = Arrays.asList(group.getNemoIds().split(","));
                // The full user and device tables are read again for each matching group.
                for (EnterpriseContactUser user : mDBA.queryEnterpriseContactUsers()) {
                    if (userIds.contains(user.getId())) {
                        contacts.add(new EnterpriseContact(user));
                    }
                }
                for (EnterpriseContactNemo nemo : mDBA.queryEnterpriseContactNemos()) {
                    if (nemoIds.contains(nemo.getId())) {
                        contacts.add(new EnterpriseContact(nemo));
                    }
                }
            }
        }
        return contacts;
    }

    public String queryGroupDisplayNameByConfNumber(String confNumber) {
        for (EnterpriseContact contact : queryEnterpriseContact()) {
            // A null confNumber never matches. The first group with that conference number gives
            // the name, and null means no group has it.
            if (contact.isEnterpriseContactGroup() && confNumber != null
                    && confNumber.equals(contact.getGroup().getConfNumber())) {
                return contact.getGroup().getDisplayName();
            }
        }
        return null;
    }

    public void syncEnterpriseContact() {
        // Like the department and member queries below, this calls the processor directly on the
        // caller's thread.
        mProcessor.syncEnterpriseContact();
    }

    public void updataContactData(int userId) {
        mProcessor.updataContactData();
    }

    public void updateAllContactData() {
        mProcessor.updateAllContactData();
    }

    public AllDepartments queryDepartmentData(int depType, int level, boolean isPage) {
        // The processor's result is returned as it is; depType, level and isPage are passed
        // through unchanged.
        return mProcessor.queryDepartmentData(depType, level, isPage);
    }

    public AllDepartments searchDepartmentData(String keyWord) {
        return mProcessor.searchDepartmentData(keyWord);
    }

    public List<DepartmentsMumber> getDepartmentsMumberList(String departmentId, int count, int offset) {
        // count and offset are passed to the processor unchanged.
        return mProcessor.getDepartmentsMumberList(departmentId, count, offset);
    }

    public List<DepartmentsMumber> getDepartmentsMumberList(int count, int offset) {
        return mProcessor.getDepartmentsMumberList(count, offset);
    }

    public AllDepartments queryContactDpNameBYDepartMentId() {
        return mProcessor.queryContactDpNameBYDepartMentId();
    }

    public List<DepartmentsMumber> queryMembersByGroupId(String groupId) {
        return mProcessor.queryMembersByGroupId(groupId);
    }

    public List<DepartmentsMumber> queryMembersByMemberId(String memberId) {
        return mProcessor.queryMembersByMemberId(memberId);
    }

    public List<DepartmentsMumber> searchMembersByKeyword(String keyWord, int count, int offset) {
        // keyWord, count and offset are passed to the processor unchanged, and its list is
        // returned as it is.
        return mProcessor.searchMembersByKeyword(keyWord, count, offset);
    }
}
