package com.valvirex.android.business;

import android.content.Context;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.utils.CommonUtils2;
import android.utils.ThreadedHandler;
import android.utils.UploadLogUtil;
import com.valvirex.android.account.AccountRestApi;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.account.DeviceManager;
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.db.contact.SaveContactFunction;
import com.valvirex.android.file.FileManager2;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.model.ConnectTest;
import com.valvirex.android.preferences.ContactStatePreference;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleOptRestData;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.call.NetworkState;
import com.google.gson.Gson;
import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class BusinessModuleProcessor implements Handler.Callback, Messager {

    /**
     * Starts at -1 so the first successful server config response uses batch 0. It is static, so
     * the count is shared by every instance and rises by one per 200 response, even when that
     * response has no connect tests.
     */
    private static int sequence = -1;

    private Context mContext;

    private DatabaseAccessor mDBA;

    private ThreadedHandler mBusinessThread;
    private LocalConfigPreference localConfigPreference;
    private ModuleContainer mContainer;
    private EventReportManager eventReportManager;
    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();

    /**
     * Cleared when an import starts and set back to true on exception, on HTTP error, and when
     * onNext reaches its end.
     */
    private boolean isCanInsert = true;//联系人在插入过程中不能再次插入

    private void noticeEndMeeting(){
        L.i("BMP", "noticeEndMeeting");
        Message message = Message.obtain();
        message.what = 5031;
        sendMessage2Activity(message);
    }

    public void getServerConfig(boolean isRetry, boolean isOutTimeFirst){
        AccountRestApi.getInstance().fetchServerConfig(isRetry, isOutTimeFirst, mBusinessThread);
    }

    private void handlegetCopyLinkContent(Message msg) {

        Bundle data = msg.getData();
        String vcnumber = (String) data.get("vcnumber");
        MeetingManager.getInstance().getCopyLinkContent(vcnumber);
    }

    private void handleCustomizationData(Message msg) {
        if (msg.arg1 == 200) {
            Gson gson = new Gson();
            Map<String, Object> map = new HashMap<String, Object>();
            // Parses into a raw HashMap, so Gson turns JSON numbers into Double. A value of 3 is
            // stored as "3.0", and a null value is stored as "".
            Map<String, Object> reGet = (Map<String, Object>) gson.fromJson(JsonUtils.toJson(msg.obj), map.getClass());
            if (reGet != null) {
                for (String s : reGet.keySet()) {
                    CustomizationPreference.getInstance().putValue("" + s, reGet.get(s) == null ? "" : reGet.get(s).toString());
                }
            }
            // 5018 is sent only after every key is stored, and only for a 200 reply.
            sendMessage(5018, null);
        }
    }

    private void saveContactDataToDB(int i, String s) {
        L.i("BMP", "savaContactDataToDB called");
        isCanInsert = false;
        // The user id is taken before the async import. The inserted flag is then written for the
        // user who started it, even if the login user changes or goes away.
        final long logonUserId = mDBA.getLoginUser().getId();
        RestManager.getInstance().getEnterpriseContacts(i, s, FileManager2.getInstance().getContactDir())
                .c(io.reactivex.f.b_2.b()).u(new SaveContactFunction(BusinessModuleProcessor.this, mDBA, logonUserId)).a(io.reactivex.a.b.a_2.a()).subscribe(new BusinessHttpObserver<Integer>("getEnterpriseContactAllData") {

            @Override
            public void onException(Throwable throwable) {
                L.i("BMP", "savaContactDataToDB 插入失败。。。");
                isCanInsert = true;
                ContactStatePreference.getInstance().setDataInserted(logonUserId, false);
            }

            @Override
            public void onHttpError(HttpException e, String message, boolean httpError) {
                super.onHttpError(e, message, httpError);
                isCanInsert = true;
                ContactStatePreference.getInstance().setDataInserted(logonUserId, false);
            }

            @Override
            public void onNext(Integer code, boolean httpError) {
                super.onNext(code, httpError);
                L.i("BMP", "code:" + code);
                // Code 0 notifies the activity before the inserted flag is written. The flag is
                // written only while a login user still exists.
                if (code == 0) {
                    Message message = Message.obtain(null, 5013);
                    sendMessage2Activity(message);
                    //登录的用户修改
                    if (mDBA.getLoginUser() == null) {
                        return;
                    }
                    ContactStatePreference.getInstance().setDataInserted(logonUserId, true);
                } else if (code == 1011) {
                    sendMessage(5019, null);
                } else if (code == 1013) {
                    L.i("BMP", "not handle code 1013");
                } else {
                    L.i("BMP", "not handle code 1013");
                }
                isCanInsert = true;
            }
        });

    }

    private void handleWebSocketMsg(Message msg) {
        String s = (String) msg.obj;
        L.i("BMP", "web msg = " + s);
        if (s != null && s.contains("VALIDATE_ENVNT_MAIL_SUCCESS")) {
            // 1.修改数据库
            LoginResponse loginResponse = getDbAccessor().getLoginResponse();
            loginResponse.getUserProfile().setValidate(true);
            getDbAccessor().saveLoginResponse(loginResponse);
        }
    }

    private void handleNetworkChange(Message msg) {
        NetworkState state = (NetworkState) msg.obj;
        boolean isLogin = mDBA.checkNeedLogin();
        // checkNeedLogin() returning false means a user is logged in. Provisioning runs only then,
        // and only while the network is active.
        if (state.isActive() && !isLogin) {
            // Mobile networks use the saved net-mode setting, and every other type sends false.
            if (state.getType() == NetworkState.NetworkType.MOBILE) {
                setSaveNetMode2Provision(localConfigPreference.getNetMode());
            } else {
                setSaveNetMode2Provision(false);
            }
            sendProvision();
            // Logs are uploaded only on WiFi, and only when the upload was flagged from Nconsole.
            if (state.getType() == NetworkState.NetworkType.WIFI) {//WiFi上传日志
                UploadLogUtil uploadLogUtil = new UploadLogUtil(null, null, UrlManager.getInstance()
                        .getDebugLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);
                if (UploadLogUtil.isUploadfromNconsole()) {
                    uploadLogUtil.startSendCommands("Log From Nconsole", true, true);
                }
            }
        }
    }

    private void updateBadge() {
        // The desktop badge is never updated when the manufacturer matches "Xiaomi", ignoring
        // case.
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            int count = mDBA.getDeskTopBadgeCount();
            updateBadge(count);
        }
    }

    private void updateBadge(int badgeCount) {
        DeskTopNotifyUtil.updateBadgeCount(mContext, badgeCount);
    }

    private void onAudioDisabled(Message msg) {
        sendMessage2Activity(msg);
    }

    private void handleTmpKey(Message msg) {
        sendMessage2Activity(msg);
    }

    private void handleAddCircleMember(Message msg) {
        sendMessage2Activity(msg);
    }

    private void handleAlbumUploading(Message msg) {
        if (msg.arg1 == 200) {
            NemoCircleOptRestData data = (NemoCircleOptRestData) msg.obj;
            if (data != null && data.getMemberType().equalsIgnoreCase("user")) {
                UserProfile sUser = mDBA.getContactById(data.getMemberId());
                UserNemoCircle userCircle = new UserNemoCircle();
                userCircle.setUser(sUser);

                // Several circles can come back for the device, so the one whose nemo id matches
                // is picked. If none matches, the row is saved without a circle.
                List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(data.getNemoId());
                for (NemoCircle circle : circles) {
                    if (circle.getNemo().getId() == data.getNemoId()) {
                        userCircle.setCircle(circle);
                        break;
                    }
                }

                CommunityRules[] rules = data.getRules();
                // Every "privacy" rule calls setPrivacy, so the last matching rule wins.
                for (CommunityRules rule : rules) {
                    if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                        userCircle.setPrivacy(rule.getAuthValue());
                    }
                }

                mDBA.createOrUpdateUserNemoCircle(userCircle);
            }
        }

        // The activity is notified whatever the status, after any database write.
        sendMessage2Activity(msg);
    }

    private void handleCDRResult(Message msg) {
        // Sent as a copy because the Looper recycles msg after handleMessage returns.
        mContainer.dispatchMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.CALL_MODULE, Message.obtain(msg));
    }

    private void handleOptCircleMemberAuth(Message msg) {
        if (msg.arg1 == 200) {
            NemoCircleOptRestData data = (NemoCircleOptRestData) msg.obj;
            if (data != null) {
                if (data.getMemberType().equalsIgnoreCase("user")) {
                    UserProfile sUser = mDBA.getContactById(data.getMemberId());

                    List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(data.getNemoId());
                    for (NemoCircle circle : circles) {
                        if (circle.getNemo().getId() == data.getNemoId()) {
                            // The privacy update is written once per matching "privacy" rule, so
                            // the last rule's value is the one kept.
                            for (CommunityRules rule : data.getRules()) {
                                if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                    mDBA.updateUserNemoCirclePrivacy(circle.getId(), sUser.getId(), rule.getAuthValue());
                                }
                            }
                            break;
                        }
                    }
                } else if (data.getMemberType().equalsIgnoreCase("nemo")) {
                    UserDevice sDevice = mDBA.getDeviceById(data.getMemberId());

                    List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(data.getNemoId());
                    for (NemoCircle circle : circles) {
                        if (circle.getNemo().getId() == data.getNemoId()) {
                            for (CommunityRules rule : data.getRules()) {
                                if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                    mDBA.updateDeviceNemoCirclePrivacy(circle.getId(), sDevice.getId(), rule
                                            .getAuthValue());
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        sendMessage2Activity(msg);
    }

    private void handleSrvConfResponse(Message msg) {
        Message message = null;
        if (msg.arg1 == 200) {
            ServerConfigResponse srvConfig = (ServerConfigResponse) msg.obj;
            srvConfig.setId(1L);

            // Every probe started from this one response gets the same sequence number. For
            // example, the first 200 response tags all its tests 0 and the second tags them 1.
            sequence ++;
            ArrayList<ConnectTest> connetTestList = srvConfig.getConnetTest();
            if(connetTestList != null && connetTestList.size() > 0){
                for (int i = 0; i < connetTestList.size(); i++) {
                    ConnectTest connectTest = connetTestList.get(i);
                    String addr = connectTest.getAddr();
                    int timeout = connectTest.getTimeout();
                    // Only tests that have an address and a test result are probed. Entries
                    // missing either are skipped without a log line.
                    if (addr != null && connectTest.getTestDataBean() != null && connectTest.getTestDataBean().getResult() != null) {
                        L.i("BMP", "handleSrvConfResponse addr:" + addr );
                        DeviceManager.getInstance().detectNetwork(addr, timeout, connectTest.getTestDataBean().getResult(), sequence);
                    }
                }
            }
            mDBA.saveServerConfigResp(srvConfig);

            // Round-trips through JSON to copy matching fields from ServerConfigResponse into a
            // NetServerConfig for UrlManager.
            UrlManager.setServerConfig(JsonUtils.fromJson(JsonUtils.toJson(srvConfig), NetServerConfig.class));
            setRTCSDKConfig();

            new PstnNumberManager(mContext).savePSTN();
            message = Message.obtain(null, 4087);
            message.arg1 = msg.arg1;
            message.setData(msg.getData());
            sendMessage2Activity(message);

            // Re-init runs only after the config is saved and UrlManager is updated, so init sees
            // the new config.
            boolean shouldInitBMP = msg.getData().getBoolean("need_init_bmp", false);
            L.i("BMP", "shouldInitBMP ::" + shouldInitBMP);
            if (shouldInitBMP){
                init(mBusinessThread);
            }
        } else {
            // arg1 is not copied here and stays 0, so receivers of the failure 4087 get no status
            // code.
            message = Message.obtain(null, 4087);
            message.setData(msg.getData());
            sendMessage2Activity(message);
        }
    }

    private void handleCommonResponse(Message msg) {
        // These three reply codes also refresh the device list before the result is forwarded with
        // arg2 as the message code.
        if (msg.arg2 == 4101
                || msg.arg2 == 4107 || msg.arg2 == 4111) {
            ContactManager.getInstance().getDeviceList(mBusinessThread);
        }

        sendMessage(msg.arg2, msg.arg1, msg.obj);
    }

    private void handleRemoveMetadataResp(Message msg) {
        if (msg.arg1 == 200) {
            handleRemoveKeyEvent((Long) msg.obj);
        }

        sendMessage(4052, msg.arg1, msg.obj);
    }

    private void handleGenVodPublicUrl(Message msg) {
        if (msg.arg1 == 200) {
            String publicUrl = msg.getData().getString("publicUrl");
            long vodFileId = msg.getData().getLong("vodFileId");
            long favoriteId = msg.getData().getLong("favoriteId");
            mDBA.updateVodPublicUrl(favoriteId, vodFileId, publicUrl);

            // Copied because the original message is recycled once this handler returns.
            sendMessage2Activity(android.os.Message.obtain(msg));
        } else  {
            sendMessage(4050, msg.arg1, msg.obj);
        }
    }

    private void handleCmrShareUrl(Message msg) {
        if (msg.arg1 == 200) {
            String cmrId = msg.getData().getString("cmrId");
            sendMessage2Activity(msg);

            eventReportManager.reportCmrShare(cmrId, "got_sharing_url",
                    mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());

        } else {
            sendMessage(4611, msg.arg1, msg.obj);
        }
    }

    private void handleUpdateFavoName(Message msg) {
        if (msg.arg1 == 200) {
            long vodFileId = msg.getData().getLong("fileId");
            String newName = msg.getData().getString("displayName");
            mDBA.updateVodDisplayName(vodFileId, newName);

            sendMessage2Activity(android.os.Message.obtain(msg));
        } else {
            sendMessage(4053, msg.arg1, msg.obj);
        }
    }

    private void handleRemoveVodPublicUrl(Message msg) {
        if (msg.arg1 == 200) {
            long vodFileId = msg.getData().getLong("vodFileId");
            long favoriteId = msg.getData().getLong("favoriteId");
            mDBA.updateVodPublicUrl(favoriteId, vodFileId, null);

            sendMessage2Activity(android.os.Message.obtain(msg));
        } else {
            sendMessage(4051, msg.arg1, msg.obj);
        }
    }

    private void handleUnBindDeviceResp(Message msg) {
        if (msg.arg1 == 200) {
            long deviceId = (Long) msg.obj;
            // Local device data is removed before 4102 is sent. 4103 follows only on success.
            mDBA.removeDevice(deviceId);
            mDBA.deleteNotificationByNemoId(deviceId);
            mDBA.deleteFamilyAlbumByNemoId(deviceId);
            sendMessage(4102, 200, msg.obj);
            sendMessage(4103, 200, null);
        } else {
            sendMessage(4102, msg.arg1, msg.obj);
        }
    }

    private void handleExitCircleResp(Message msg) {
        if (msg.arg1 == 200) {
            long nemoId = (Long) msg.obj;
            mDBA.removeDevice(nemoId);
            mDBA.deleteFamilyAlbumByNemoId(nemoId);
            sendMessage(4108, 200, msg.obj);
            sendMessage(4103, 200, null);
        } else {
            sendMessage(4108, msg.arg1, msg.obj);
        }
    }

    private void handleRemoveFriendResponse(Message msg) {
        if (msg.arg1 == 200) {
            removeLocalFriend((Long) msg.obj);
            sendMessage(4070, 200, null);
            sendMessage(4103, 200, null);
        } else {
            sendMessage(4070, msg.arg1, msg.obj);
        }
    }

    private void removeLocalFriend(long contactId) {
        mDBA.deleteContactRelatedData(contactId);
    }

    private void handleWebSocketKickedOut(Message msg) {
        // arg1 is a string resource id. The prompt is stored and 1006 is sent before logout clears
        // the session.
        String kickedOutPrompt = mContext.getResources().getString(msg.arg1);
        updateUserKickedOutPrompt(kickedOutPrompt);
        sendMessage(1006, msg.arg1, msg.arg2, null);
        logout();
    }

    private void handleMustUpdate(Message msg) {
        sendMessage(1007, msg.arg1, msg.arg2, null);
    }

    @SuppressWarnings("unchecked")
    public void handleDeleteRecordFileResponse(Message msg) {

        if (msg.arg1 == 200) {
            // obj holds the record file id at index 0 and the vod id at index 1.
            ArrayList<Long> paras = (ArrayList<Long>) msg.obj;
            long rcFileId = paras.get(0).longValue();
            long vodId = paras.get(1).longValue();
            mDBA.deleteVodFile(rcFileId);
            mDBA.removeAutoRecordEventFavoritieStatus(vodId);
            // On success the reply carries only the record file id, not the list.
            sendMessage(4045, msg.arg1, rcFileId);
            return;
        } else {
            sendMessage(4045, msg.arg1, msg.obj);
        }
    }

    @SuppressWarnings("unchecked")
    public void handleRenameFavoriteResponse(Message msg) {

        if (msg.arg1 == 200) {

            // obj holds the favorite id, the file id and the display name, in that order.
            ArrayList<Object> paras = (ArrayList<Object>) msg.obj;
            long favoriteId = (Long) paras.get(0);
            long fileId = (Long) paras.get(1);
            String displayName = (String) paras.get(2);

            mDBA.updateFavoriteDisplayName(favoriteId, displayName);
        }
        // The reply reuses the incoming message code, whether the rename succeeded or failed.
        sendMessage(msg.what, msg.arg1, msg.obj);
    }

    @SuppressWarnings("unchecked")
    public void handleDeleteCMRVodResponse(Message msg) {

        if (msg.arg1 == 200) {

            ArrayList<Object> paras = (ArrayList<Object>) msg.obj;
            // A missing or unconvertible id becomes 0L.
            long fileId = CommonUtils2.toLongOrDefault(paras.get(0), 0L);
            long evnetIdInServer = CommonUtils2.toLongOrDefault(paras.get(1), 0L);
            String callId = (String) paras.get(2);

            mDBA.deleteVodFile(fileId);
            sendMessage(4603, msg.arg1, fileId);
        } else {
            sendMessage(4603, msg.arg1, msg.obj);
        }
    }

    public void handleDeleteHomelessVodFileResponse(Message msg) {
        if (msg.arg1 == 200) {
            long rcFileIds = (Long) msg.obj;
            mDBA.deleteVodFileByFileId(rcFileIds);
            sendMessage(4059, msg.arg1, rcFileIds);
        } else {
            sendMessage(4059, msg.arg1, msg.obj);
        }
    }

    private void handleQueryUserResponse(Message msg) {
        if (msg.arg1 == 200) {
            UserProfile contact = ((UserProfile) msg.obj);
            UserProfile accountsInfo = mDBA.getContactById(contact.getId());

            UserProfile result = contact;
            if(accountsInfo != null){
                // The stored contact is returned with state 1 reset to 0. An unknown contact is
                // returned as received, with state 0.
                if(accountsInfo.getState() == 1){
                    accountsInfo.setState(0);
                }
                result = accountsInfo;
            }else{
                result.setState(0);
            }

            sendMessage(4064, 200, result);
        } else {
            sendMessage(4064, msg.arg1, msg.obj);
        }
    }

    private void handleQueryNemoNumberResp(Message msg) {
        if (msg.arg1 == 200) {
            sendMessage(4112, 200, (SimpleNemoInfo) msg.obj);
        } else {
            sendMessage(4112, msg.arg1, msg.obj);
        }
    }

    private void hanleGetCallUrlInfoResp(Message msg) {
        sendMessage2Activity(msg);
    }

    private void hanleCheckNumberPwd(Message msg) {
        if (msg.arg1 == 200) {
            CallRecord callRecord = (CallRecord) msg.obj;
            mDBA.updateCallRecordPwd(callRecord.getDailNumber(), callRecord.getRoompwd());
        }
        sendMessage2Activity(msg);
    }

    private void handleSetFavorityResponse(Message msg) {

        long favoriteId = msg.getData().getLong("favoriteId");
        long fileId = msg.getData().getLong("fileId");
        String displayName = msg.getData().getString("displayName");
        boolean openToCircle = msg.getData().getBoolean("openToCircle");

        // The database is touched only when a display name is present, but the 4044 reply is sent
        // in every case.
        if(displayName != null ){
            mDBA.updateKeyNemoEvent(fileId, displayName, openToCircle);

            mDBA.updateEventFavorities(favoriteId,fileId,true);
        }

        List<Long> paras = new ArrayList<Long>();
        paras.add(favoriteId);
        paras.add(Long.valueOf(fileId));

        // The int cast keeps only the low 32 bits of fileId. For example, 4294967297 becomes 1, so
        // the full id travels in paras.
        sendMessage(4044, msg.arg1, (int) fileId, paras);
    }

    private void handleSyncRecordingListResponse(Message msg) {
        if (msg.arg1 == 200) {
            List<VodFile> vodFiles = msg.getData().getParcelableArrayList("business.response.list.data");
            // A 200 reply with no files sends no 4049 message.
            if (vodFiles != null && vodFiles.size() > 0) {
                for (VodFile vf : vodFiles) {
                    // Synced files are marked read before they are saved.
                    vf.setHasRead(true);
                }
                mDBA.saveFavoriteFiles(vodFiles);
                sendMessage(4049, msg.arg1, null);
            }
        } else {
            sendMessage(4049, msg.arg1, msg.obj);
        }

        // The load is recorded whether the sync succeeded, failed or returned nothing.
        dataRecorder.setLoaded(3);
    }

}
