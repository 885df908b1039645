package com.valvirex.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.utils.CommonUtils2;
import android.utils.ThreadedHandler;
import android.utils.UploadLogUtil;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.account.AccountRestApi;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.data.ent.Ent;
import com.valvirex.android.data.ent.EntArrays;
import com.valvirex.android.data.ent.EntOpAdd;
import com.valvirex.android.db.helper.UserDBHelper;
import com.valvirex.android.db.po.Enterprise;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.model.MediaConfig;
import com.valvirex.android.preferences.AdminPreference;
import com.valvirex.android.preferences.ContactStatePreference;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.rest.model.CmrRestData;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.NemoReqInfo;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.NotificationDataBuilder;
import com.valvirex.json.JsonUtils;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private ThreadedHandler mBusinessThread;
    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();
    private DatabaseAccessor mDBA;
    private Context mContext;
    private LoginParams loginParams;
    private long lastLoginTime;
    private String name = null;
    private boolean isCanInsert = true;

    private LocalConfigPreference localConfigPreference;
    private Provision mProvision;
    private AdminPreference cmrPreference;
    private EventReportManager eventReportManager;

    @SuppressWarnings("unchecked")
    private void handleSyncEnterpriseContact(Message msg) {
        if (msg.arg1 == 200) {
            EntArrays enterprises = (EntArrays) msg.obj;
            boolean changed = false;
            if (enterprises != null && enterprises.getEnterprises() != null) {
                for (Ent enterprise : enterprises.getEnterprises()) {
                    // A blank enterprise id means the user is outside any enterprise. The flag is
                    // cleared, the contact table is emptied, and the per-user "_isInsertData" flag
                    // in "contactstate" is set to false. The continue means this entry never sets
                    // changed.
                    if(enterprise.getId() == null || CommonUtils2.isBlank(enterprise.getId())){
                        mDBA.updateLoginResponseUserinEnterpriseById(false);
                        mDBA.cleanContactTable();

                        name = mDBA.getLoginUser().getId() + "_isInsertData";
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                                "contactstate",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(name, false);

                        editor.commit();
                        sendMessage(5019, null);
                        continue;
                    }
                    L.i("BMP", "handleSyncEnterpriseContact: enterprise:" + enterprise.getId());
                    // This runs for every entry with a non-blank id, before syncType is checked.
                    // Even type 3 entries trigger a contact load and mark the user as in an
                    // enterprise.
                    initContactZip(true);
                    mDBA.updateLoginResponseUserinEnterpriseById(true);

                    // Type 3 is skipped, 2 deletes the enterprise, and 0 deletes then saves it
                    // again. Any other type is ignored. Only types 0 and 2 set changed.
                    if (enterprise.getSyncType() == 3) {
                        continue;
                    }
                    if (enterprise.getSyncType() == 2) {
                        mDBA.removeEnterpriseById(enterprise.getId());
                    } else if (enterprise.getSyncType() == 0) {
                        // The old rows are removed first so a type 0 entry fully replaces the
                        // enterprise and no stale rows survive.
                        mDBA.removeEnterpriseById(enterprise.getId());
                        if (enterprise.getAdmin() != null) {
                            Enterprise enterp = new Enterprise(enterprise.getId(),
                                    enterprise.getName(),
                                    enterprise.getAdmin().getName(),
                                    enterprise.getAdmin().getPhone(),
                                    enterprise.getVs());
                            mDBA.saveOrUpdateEnterprise(enterp);
                            // A null admin name or phone is stored as "", so the preference never
                            // keeps the previous admin's value.
                            cmrPreference.setAdminName(CommonUtils2.toStringOrDefault(enterp.getAdminName(), ""));
                            cmrPreference.setAdminPhone(CommonUtils2.toStringOrDefault(enterp.getAdminPhone(), ""));
                        }
                        EntOpAdd change = enterprise.getAdd();
                        mDBA.saveEnterpriseContactUsers(enterprise.getId(), change.getUsers());
                        mDBA.saveEnterpriseContactNemos(enterprise.getId(), change.getNemos());
                        mDBA.saveEnterpriseContactGroups(enterprise.getId(), change.getGroups());
                    } else {
                        continue;
                    }
                    changed = true;
                }
            }
            // One 4700 is sent after the loop, and only if at least one enterprise was removed or
            // replaced. A non-200 response sends nothing.
            if (changed) {
                sendMessage(4700, msg.arg1, null);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleQueryUserCmr(Message msg) {
        if (msg.arg1 == 200) {
            ArrayList<CmrRestData> cmrs = msg.getData().getParcelableArrayList("business.response.list.data");
            if (cmrs == null || cmrs.isEmpty()) {
                return;
            }
            // Only the first room's meeting number is forwarded. A null or empty list sends
            // nothing.
            CmrRestData cmr = cmrs.get(0);
            sendMessage(4523, msg.arg1, cmr.getMeetingNumber());
        }
    }

    @SuppressWarnings("unchecked")
    private void handleQueryScheduledMeetings(Message msg) {
        if (msg.arg1 == 200) {
            ArrayList<ScheduledMeeting> scheduledMeetings = msg.getData().getParcelableArrayList("business.response.list.data");
            if (scheduledMeetings == null || scheduledMeetings.isEmpty()) {
                return;
            }
            for (ScheduledMeeting meeting : scheduledMeetings) {
                // Every synced meeting is marked with read status 1 before it is saved. 5010 is
                // sent only when the list is not empty.
                meeting.setReadStatus(1);
                mDBA.saveOrUpdateScheduledMeetingWithCheckReadStatus(meeting);
            }
            L.i("BMP", "handleQueryScheduledMeetings lst.size(): " + scheduledMeetings.size());
            sendMessage(5010, msg.arg1, null);
        }
    }

    /**
     * 处理被加好友的消息.
     *
     * @param msg 好友请求消息
     */
    @SuppressWarnings("unchecked")
    private void handleSyncContactRequestedResponse(Message msg) {
        if (msg.arg1 == 200) {
            final List<FriendReqData> friendReqDataList =
                    msg.getData().getParcelableArrayList("business.response.list.data");
            if (friendReqDataList != null) {
                List<UserProfile> userProfiles = new ArrayList<UserProfile>();
                for (FriendReqData friendReqData : friendReqDataList) {
                    // Entries without a msgId are skipped here and in the notification loop below.
                    // This keeps the saved profiles and notifications matched.
                    if(TextUtils.isEmpty(friendReqData.getMsgId())) continue;

                    UserProfile userProfile = new UserProfile();
                    userProfile.setProfilePicture(friendReqData.getProfilePicture());
                    userProfile.setDisplayName(friendReqData.getDisplayName());
                    userProfile.setId(friendReqData.getId());
                    userProfile.setCellPhone(friendReqData.getCellPhone());
                    userProfiles.add(userProfile);
                }
                mDBA.saveContactsRequested(userProfiles);
                for (FriendReqData frd : friendReqDataList) {
                    if(TextUtils.isEmpty(frd.getMsgId())) continue;
                    Notification notification = NotificationDataBuilder
                            .buildFriendReqFromApi(mContext, frd, mDBA.getLoginUser());
                    mDBA.createOrUpdateNotification(notification);
                }
            }
            // This is sent on every 200 response, even when the list is null.
            sendNotificationsMessage(null);
        }
    }

    private void handleSyncNemoRequestedResponse(Message msg) {
        if (msg.arg1 == 200) {
            final List<NemoReqInfo> nemoReqInfoList =
                    msg.getData().getParcelableArrayList("business.response.list.data");
            if (nemoReqInfoList != null) {
                for (NemoReqInfo nemoReqInfo : nemoReqInfoList) {
                    L.i("BMP", "hsnrr:" + nemoReqInfo.toString());
                    // Requests without a msgId are logged but neither saved nor turned into
                    // notifications.
                    if(TextUtils.isEmpty(nemoReqInfo.getMsgId())) continue;
                    UserProfile requester = NotificationDataBuilder.buildRequester(nemoReqInfo);

                    mDBA.saveRequestedByNemoNumber(requester);

                    Notification notification = NotificationDataBuilder.
                            buildNemoReqByNumberFromApi(mContext, nemoReqInfo);

                    mDBA.createOrUpdateNotification(notification);
                }
            }
            sendNotificationsMessage(null);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleSyncInviteRequestedResponse(Message msg) {
        if (msg.arg1 == 200) {
            final List<FriendReqData> friendReqDataList =
                    msg.getData().getParcelableArrayList("business.response.list.data");
            // Unlike the friend-request sync, entries with an empty msgId are not skipped here.
            if (friendReqDataList != null) {
                List<UserProfile> userProfiles = new ArrayList<UserProfile>();
                for (FriendReqData friendReqData : friendReqDataList) {
                    UserProfile userProfile = new UserProfile();
                    userProfile.setProfilePicture(friendReqData.getProfilePicture());
                    userProfile.setDisplayName(friendReqData.getDisplayName());
                    userProfile.setId(friendReqData.getId());
                    userProfile.setCellPhone(friendReqData.getCellPhone());
                    userProfiles.add(userProfile);
                }
                mDBA.saveContactsRequested(userProfiles);

                for (FriendReqData frd : friendReqDataList) {
                    Notification notification = NotificationDataBuilder.
                            buildFriendReqWhenSyncInvite(mContext, frd, mDBA.getLoginUser());
                    mDBA.createOrUpdateNotificationWithReadStatusCheck(notification);

                    // The stored notification's id is copied back into each request before the
                    // list is sent with 4072, so receivers can refer to the saved notifications.
                    frd.setMsgId(notification.getId());
                }
                sendMessage(4072, msg.arg1, friendReqDataList);
            }
            sendNotificationsMessage(null);
        }
    }


    private void handleSyncUserConfigResponse(Message msg) {
        if (msg.arg1 == 200) {
            UserConfig uc = (UserConfig) msg.obj;
            mDBA.saveUserConfigResponse(uc);
            if (uc.getFlowControl() != null) {
                // The comparison ignores case, so "TRUE" enables it. Any other non-null value
                // disables it. A null value keeps the earlier setting.
                boolean enableNewFc = uc.getFlowControl().equalsIgnoreCase("true");
                saveEnableNewFc(enableNewFc);
            }
            String enableFaceDetectKey = mDBA.getLoginUser().getId() + "_enableFaceDetect";
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    "enableFaceDetect", Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The key is per user, for example "42_enableFaceDetect". On Android, putString with
            // null removes the key. commit writes synchronously on this thread.
            editor.putString(enableFaceDetectKey, uc.getEnableFaceDetect());
            editor.commit();


            if (CommonUtils2.isNotBlank(uc.getMediaConfig())) {
                MediaConfig config = null;
                // A parse failure is only logged, and the provision keeps its earlier media
                // limits.
                try {
                    config = JsonUtils.fromJson(uc.getMediaConfig(), MediaConfig.class);
                } catch (Exception e) {
                    L.e("BMP", "parse mediaConfig error");
                }

                if (config != null) {
                    mProvision.setMaxResolutionTx(config.getPvtxResolution());
                    mProvision.setMaxResolutionRx(config.getPvrxResolution());
                    mProvision.setMaxFrameRateTx(config.getPvtxFrameRate());
                    mProvision.setMaxFrameRateRx(config.getPvrxFrameRate());
                    mProvision.setEncoderGroups(config.getPvtxEncoderGroups());

                    mProvision.setMaxResolutionTx265(config.getPvtxResolution265());
                    mProvision.setMaxResolutionRx265(config.getPvrxResolution265());
                    mProvision.setMaxFrameRateTx265(config.getPvtxFrameRate265());
                    mProvision.setMaxFrameRateRx265(config.getPvrxFrameRate265());
                    mProvision.setEncoderGroups265(config.getPvtxEncoderGroups265V2());

                    sendProvision();
                }
            }
            if (CommonUtils2.isNotBlank(uc.getRemoteSDKConfig())) {
                sendProvision(uc.getRemoteSDKConfig());
            }
            // enableOpus is applied even without a media config. This second sendProvision carries
            // both the media limits and the Opus flag.
            mProvision.setEnableOpus(uc.getEnableOpus());
            sendProvision();

            //保存音频配置
            sendAudioConfig(uc.getAudioConfig());
        }
    }

    //判断登录前是否已经创建了该用户的数据库,为区分登录账号提供依据
    private void saveLoginInfo2Preference(long userId) {
        // If the check throws, the flag stays true, so the user is treated as having a database
        // before login.
        String dbPath = "/data/data/com.valvirex.caslink/databases/" + UserDBHelper.getUserDbName(userId);
        boolean isUserDbCreatedBeforeLogin = true;
        try {
            File file = new File(dbPath);
            isUserDbCreatedBeforeLogin = file.exists();
        } catch (Exception e) {
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "isUserDbCreatedBeforeLogin", Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isUserDbCreatedBeforeLogin", isUserDbCreatedBeforeLogin);
        editor.apply();
    }

    private void handleLoginResponse(Message msg) {
        Message message = Message.obtain();
        message.what = 4080;
        message.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            LoginResponse response = (LoginResponse) msg.obj;
            // The REST services are initialised with the new security key and user id before any
            // later request.
            configUri(response);
            // This must run before initDbHelper, so the check sees whether the user's database
            // existed before this login.
            saveLoginInfo2Preference(response.getUserProfile().getId());
            MeetingManager.getInstance().getPrivateUiCustomizationState(response.getUserDevice().getId());
            mDBA.initDbHelper(response.getUserProfile().getId());
            // The login response is always saved with id 1, so each login overwrites the same
            // record.
            response.setId(1L);
            response.setServerUrl(UrlManager.getHost());
            mDBA.saveLoginResponse(response);

            message.obj = response;
            message.setData(msg.getData());
            sendMessage2Activity(message);

            setRTCSDKConfig();

            // Reporting failures are swallowed so they cannot stop the login flow.
            try {
                if(mDBA.getLoginDevice() != null && mDBA.getLoginUser() != null) {
                    eventReportManager.reportAppStatus("active_from_new_account", mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());
                }
            } catch(Exception e){
            }

            // Set only on a successful login.
            lastLoginTime = System.currentTimeMillis();
        } else {
            // On failure the original payload, for example the error object, is passed on
            // unchanged under the same what and arg1.
            message.obj = msg.obj;
            sendMessage2Activity(message);
        }
    }

    /**
     * Unlike a normal login, this does not record whether the database existed before login and
     * does not update lastLoginTime.
     */
    private void handleAnonymousLoginResponse(Message msg) {
        Message message = Message.obtain();
        message.what = 4089;
        message.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            LoginResponse response = (LoginResponse) msg.obj;
            configUri(response);
            mDBA.initDbHelper(response.getUserProfile().getId());
            response.setId(1L);
            response.setServerUrl(UrlManager.getHost());
            mDBA.saveLoginResponse(response);

            message.obj = response;
            message.setData(msg.getData());
            sendMessage2Activity(message);

            getServerConfig(true, true);
        } else {
            message.obj = msg.obj;
            sendMessage2Activity(message);
        }
    }

    public void anonymousStartPush() {
        startPush();
        setRTCSDKConfig(mDBA.getLoginResponse());
        // The saved net-mode preference applies only on a mobile network. Otherwise the mode is
        // always set to false.
        if (isMobileNetType()) {
            setSaveNetMode2Provision(localConfigPreference.getNetMode());
        } else {
            setSaveNetMode2Provision(false);
        }
    }


    //增加Nemo好友，根据nemo号
    private void handleAddNemoByNumberResp(Message msg) {
        if (msg.arg1 == 200) {
            String friendmessageId = (String) msg.obj;
            sendMessage(4109, 200, friendmessageId);
        } else {
            sendMessage(4109, msg.arg1, msg.obj);
        }
    }

    //同意Nemo关联请求
    private void handleAgreeAddNemoReqResp(Message msg) {
        if (msg.arg1 == 200) {
            String friendmessageId = (String) msg.obj;
            sendMessage(4110, 200, friendmessageId);
        } else {
            sendMessage(4110, msg.arg1, msg.obj);
        }
    }

    private void handleAddOrBindNemoByCodeResp(Message msg) {
        if (msg.arg1 == 200) {
            // An Integer result is also passed to handleCommonResponse. The other result types are
            // only forwarded.
            if (msg.obj instanceof Integer) {
                sendMessage(4111, 200, (Integer) msg.obj);
                handleCommonResponse(msg);
            } else if (msg.obj instanceof SimpleNemoInfo) {
                sendMessage(4111, 200, (SimpleNemoInfo) msg.obj);
            } else {
                sendMessage(4111, 200, msg.obj);
            }
        } else {
            sendMessage(4111, msg.arg1, msg.obj);
        }
    }

    public void syncUserRelatedData() {
        L.i("BMP", "start sync userRelatedData");

        clearContactData();

        // A contact load is allowed only when the stored login response says the user is in an
        // enterprise.
        initContactZip(mDBA.getLoginResponse().getUserInEnterprise());
    }

    /**
     * Despite the name, no local data is deleted here. The load recorder is reset and the sync
     * requests are started, several of them replying to mBusinessThread.
     */
    private void clearContactData() {
        dataRecorder.reset();
        ContactManager.getInstance().getDeviceList(mBusinessThread);
        MeetingManager.getInstance().syncCloudMeetingRooms(mDBA.getLoginResponse().getUserProfile().getId());
        AccountRestApi.getInstance().syncUserSettings(mBusinessThread);
        ContactManager.getInstance().syncContacts(mBusinessThread);
        ContactManager.getInstance().syncContactFriendRequests(mBusinessThread);
        ContactManager.getInstance().syncNemoRequests(mBusinessThread);
        AccountRestApi.getInstance().syncMeetingSchedule(mBusinessThread);
        AccountRestApi.getInstance().syncHomelessVod();
        AccountRestApi.getInstance().syncBsPromotion();
        AccountRestApi.getInstance().syncOperationActivity();
    }

    public void updateAllContactData() {
        L.i("BMP", "isCanInsert:" + isCanInsert);
        initContactZip(isCanInsert);
    }

    /**
     * The parameter shadows the field of the same name.
     */
    private void initContactZip(boolean isCanInsert) {
        long user_id = mDBA.getLoginUser().getId();

        boolean isInsertData = ContactStatePreference.getInstance().isDataInserted(user_id);
        String enterpriseid = ContactStatePreference.getInstance().getEnterpriseId(user_id);
        int oldVersion = ContactStatePreference.getInstance().getVersion(user_id);

        L.i("BMP", "contactData init start isInsetData=" + isInsertData + ", " + (mDBA.getLoginUser().getId() + "_isInsertData")
                + ", InEnterprise=" + mDBA.getLoginResponse().getUserInEnterprise() + ",oldVersion=" + oldVersion);

        // When inserting is not allowed, only the state is logged and nothing is loaded.
        if (isCanInsert) {

            // Without an earlier insert, the stored version is ignored and a full load starts from
            // 0. For example, stored version 7 with the flag false gives saveContactDataToDB(0,
            // id).
            if (!isInsertData) {
                oldVersion = 0;
            }

            saveContactDataToDB(oldVersion, enterpriseid);
        }

    }

    public void changePassword(Message msg) {
        // The phone comes from the stored login profile, not from the message.
        String phone = mDBA.getLoginResponse().getUserProfile().getCellPhone();
        String oldPwd = msg.getData().getString("oldPwd");
        String newPwd = msg.getData().getString("newPwd");
        AccountRestApi.getInstance().changePassword(mBusinessThread, phone, oldPwd, newPwd);
    }


    public void inviteFriend(Message msg) {
        String phone = msg.getData().getString("identifier");
        long[] nemos = msg.getData().getLongArray("nemos");
        NemoPrivacy rules = msg.getData().getParcelable("rules");

        ContactManager.getInstance().inviteFriend(mBusinessThread, phone, nemos, rules);
    }

    public void agreeInviteFriend(Message msg) {
        long userId = msg.getData().getLong("userId");
        // Bundle.getLong returns 0 for a missing key, so an absent userId is sent as "0".
        ContactManager.getInstance().agreeInvite(Long.toString(userId));
    }

    public void addFriend(Message msg) {
        long friendUserId = msg.getData().getLong("friendUserId");
        String message = msg.getData().getString("message");
        long[] nemos = msg.getData().getLongArray("nemoIds");
        NemoPrivacy rules = msg.getData().getParcelable("rules");

        ContactManager.getInstance().addFriend(mBusinessThread, friendUserId, message, nemos, rules);
    }

    public void checkVerificationCode(Message msg) {
        String phone = msg.getData().getString("phone");
        String verificationCode = msg.getData().getString("code");
        AccountRestApi.getInstance().verifyAccount(mBusinessThread, phone, verificationCode);
    }

    public void changePasswordReset(Message msg) {
        String phone = msg.getData().getString("account");
        String verificationCode = msg.getData().getString("verificationCode");
        String newPassword = msg.getData().getString("newPassword");
        AccountRestApi.getInstance().resetPasswordByCode(mBusinessThread, phone, verificationCode, newPassword);
    }

    public void sendAVCodeRestPWD(Message msg) {
        String phoneNumber = msg.getData().getString("phoneNumber");
        String sn = msg.getData().getString("deviceSn");
        String channel = msg.getData().getString("channel");
        AccountRestApi.getInstance().sendPhoneUnbindCode(mBusinessThread, phoneNumber, sn, channel);
    }

    public void configUri(LoginResponse response) {
        RestManager.getInstance().initServices(response.getSecurityKey());
        UrlManager.setUserId(response.getUserProfile().getId());
    }

    public void checkCrashLog(LoginResponse response) {
        // Without a profile or device there is nothing to identify the upload, so no upload is
        // started.
        if (response == null || response.getUserProfile() == null || response.getUserDevice() == null) {
            return;
        }
        // The login account is used when login parameters are known. Otherwise the cell phone
        // fills that slot too. Spaces are removed from display names in both cases.
        if (loginParams != null) {
            UploadLogUtil util = new UploadLogUtil(null, new UploadLogUtil.ResultListener() {
                @Override
                public void onResult(String result) {
                    // Crash files are deleted only when the upload returns a non-empty result. A
                    // failed upload keeps them for the next check.
                    if (result != null && !result.isEmpty()) {
                        UploadLogUtil.deleteCrashFiles();
                    }
                }
            }, UrlManager.getInstance().buildDebugLogUrl("Android_crash_102.24.0-4145_crashed",
                    loginParams.getAccount(),
                    response.getUserProfile().getCellPhone(),
                    response.getUserProfile().getDisplayName().replace(" ", ""),
                    response.getUserDevice().getId(),
                    response.getUserDevice().getDisplayName().replace(" ", "")).toString(),
                    UploadLogUtil.UploadType.UploadTypeCrashWithLog);
            util.checkCrashAndUploadLogs("Android_crash_102.24.0-4145_crashed");
        } else {
            UploadLogUtil util = new UploadLogUtil(null, new UploadLogUtil.ResultListener() {
                @Override
                public void onResult(String result) {
                    if (result != null && !result.isEmpty()) {
                        UploadLogUtil.deleteCrashFiles();
                    }
                }
            }, UrlManager.getInstance().buildDebugLogUrl("Android_crash_102.24.0-4145_crashed",
                    response.getUserProfile().getCellPhone(),
                    response.getUserProfile().getCellPhone(),
                    response.getUserProfile().getDisplayName().replace(" ", ""),
                    response.getUserDevice().getId(),
                    response.getUserDevice().getDisplayName().replace(" ", "")).toString(),
                    UploadLogUtil.UploadType.UploadTypeCrashWithLog);
            util.checkCrashAndUploadLogs("Android_crash_102.24.0-4145_crashed");
        }
    }

    @Override
    public void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }

    @Override
    public void sendMessage(int what, int arg1, Object obj) {
        sendMessage(what, arg1, 0, obj);
    }


}
