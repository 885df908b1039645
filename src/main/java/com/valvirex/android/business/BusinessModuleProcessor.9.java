package com.valvirex.android.business;
import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.utils.ThreadedHandler;
import android.utils.UploadLogUtil;

import com.valvirex.android.R;
import com.valvirex.android.account.InitManager;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.preferences.UserConfigPreference;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleAuthDevice;
import com.valvirex.android.rest.model.NemoCircleAuthUser;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.DeviceType;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.http.BaseHttpObserver;
import com.jalrovik.net.util.SignUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private Context mContext;

    private Provision mProvision;

    private DatabaseAccessor mDBA;

    private LoginParams loginParams;

    // business message thread
    private ThreadedHandler mBusinessThread;

    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();


    /**
     * 根据通知同步小鱼圈成员的增删
     * 
     * @param obj
     */
    private void handleNemoCircleChanged(NotificationContent obj) {
        // Circles missing from the local database are ignored. Both maps are built once, before
        // any change, from members whose user or device is not null.
        NemoCircle circle = mDBA.queryNemoCircleById(obj.getCircleid());
        if (circle != null) {
            Map<Long, UserNemoCircle> usersMap = new HashMap<Long, UserNemoCircle>();
            if (circle.getUsers() != null) {
                for (UserNemoCircle un : circle.getUsers()) {
                    if (un != null && un.getUser() != null) {
                        usersMap.put(un.getUser().getId(), un);
                    }
                }
            }
            Map<Long, DeviceNemoCircle> deviceMap = new HashMap<Long, DeviceNemoCircle>();
            if (circle.getNemos() != null) {
                for (DeviceNemoCircle dn : circle.getNemos()) {
                    if (dn != null && dn.getDevice() != null) {
                        deviceMap.put(dn.getDevice().getId(), dn);
                    }
                }
            }
            // Removals only delete links that exist locally, so removing unknown ids does nothing.
            if (obj.getRemovedUsers() != null && obj.getRemovedUsers().size() > 0) {
                List<UserNemoCircle> tmp = new ArrayList<UserNemoCircle>();
                for (NemoCircleAuthUser u : obj.getRemovedUsers()) {
                    if (usersMap.containsKey(u.getId())) {
                        tmp.add(usersMap.get(u.getId()));
                    }
                }
                if (tmp.size() > 0) {
                    mDBA.deleteUserNemoCircle(tmp);
                }
            }
            if (obj.getRemovedNemos() != null && obj.getRemovedNemos().size() > 0) {
                List<DeviceNemoCircle> tmp = new ArrayList<DeviceNemoCircle>();
                for (NemoCircleAuthDevice u : obj.getRemovedNemos()) {
                    if (deviceMap.containsKey(u.getId())) {
                        tmp.add(deviceMap.get(u.getId()));
                    }
                }
                if (tmp.size() > 0) {
                    mDBA.deleteDeviceNemoCircle(tmp);
                }
            }
            // Already-linked ids are skipped, so a repeated notification adds no duplicates.
            // Because the maps are not updated after removals, an id that is already linked and
            // appears in both the removed and added lists ends up removed.
            if (obj.getAddedNemos() != null && obj.getAddedNemos().size() > 0) {
                for (NemoCircleAuthDevice device : obj.getAddedNemos()) {
                    if (!deviceMap.containsKey(device.getId())) {
                        // An existing device record is reused as is. A minimal record is created
                        // only when none exists, so stored device fields are not overwritten.
                        UserDevice d = mDBA.getDeviceById(device.getId());
                        if (d == null) {
                            d = new UserDevice();
                            d.setId(device.getId());
                            d.setDisplayName(device.getDisplayName());
                            d.setAvatar(device.getAvatar());
                            mDBA.createOrUpdateDevice(d);
                        }
                        DeviceNemoCircle n = new DeviceNemoCircle();
                        n.setDevice(d);
                        n.setCircle(circle);
                        n.setAdminDisplayName(device.getAdminDisplayName());
                        n.setNemoNumber(device.getNemoNumber());
                        // The rule name is matched ignoring case. If several privacy rules are
                        // present, the last one wins.
                        for (CommunityRules r : device.getAuthorityRules()) {
                            if (r.getAuthName().equalsIgnoreCase("privacy")) {
                                n.setPrivacy(r.getAuthValue());
                            }
                        }
                        mDBA.createOrUpdateDeviceNemoCircle(n);
                    }
                }
            }
            if (obj.getAddedUsers() != null && obj.getAddedUsers().size() > 0) {
                for (NemoCircleAuthUser user : obj.getAddedUsers()) {
                    if (!usersMap.containsKey(user.getId())) {
                        // Same pattern as devices: an existing contact is kept, and a minimal one
                        // is created only when missing.
                        UserProfile u = mDBA.getContactById(user.getId());
                        if (u == null) {
                            u = new UserProfile();
                            u.setId(user.getId());
                            u.setDisplayName(user.getDisplayName());
                            u.setProfilePicture(user.getPicture());
                            mDBA.createOrUpdateContact(u);
                        }
                        UserNemoCircle n = new UserNemoCircle();
                        n.setUser(u);
                        n.setCircle(circle);
                        for (CommunityRules r : user.getAuthorityRules()) {
                            if (r.getAuthName().equalsIgnoreCase("privacy")) {
                                n.setPrivacy(r.getAuthValue());
                            }
                        }
                        mDBA.createOrUpdateUserNemoCircle(n);
                    }
                }
            }

        }

    }

    private void sendNotificationsMessage(List<Notification> objArray) {
        L.d("BusinessModuleProcessor, sendNotificationsMessage: " + objArray);
        Message toService = Message.obtain();
        toService.obj = objArray;
        toService.what = 4004;
        sendMessage2Activity(toService);
    }

    /**
     * Wraps a single item so both overloads reach listeners as a list under the same 4007 message.
     */
    private void sendNotificationBarMessage(ToNotificationBar o) {
        List<ToNotificationBar> list = new ArrayList<ToNotificationBar>();
        list.add(o);
        sendNotificationBarMessage(list);
    }

    private void sendNotificationBarMessage(List<ToNotificationBar> objArray) {
        L.d("BusinessModuleProcessor, sendNotificationBarMessage: " + objArray);
        Message toService = Message.obtain();
        toService.obj = objArray;
        toService.what = 4007;
        sendMessage2Activity(toService);
    }

    private void sendFeedback(String desc) {
        LoginResponse loginResponse = mDBA.getLoginResponse();
        // Feedback is dropped silently unless the stored login has both a user profile and a
        // device.
        if (loginResponse == null || loginResponse.getUserProfile() == null
                || loginResponse.getUserDevice() == null)
            return;
        // The account from the login parameters is used when present. Otherwise the cell phone
        // number fills the account slot as well.
        if (loginParams != null) {
            // Spaces are stripped from display names before they go into the upload URL.
            UploadLogUtil uploadLogUtil = new UploadLogUtil(null, null, UrlManager.getInstance()
                    .buildDebugLogUrl(
                            "Android_feedback_102.24.0-4145",
                            loginParams.getAccount(), loginResponse.getUserProfile().getCellPhone(),
                            loginResponse.getUserProfile().getDisplayName().replace(" ", ""), loginResponse.getUserDevice().getId(),
                            loginResponse.getUserDevice().getDisplayName().replace(" ", ""))
                    .toString(), UploadLogUtil.UploadType.UploadTypeLog);
            uploadLogUtil.startZipLast2Logs(
                    "Android_feedback_102.24.0-4145_" + desc,
                    true);
        } else {
            UploadLogUtil uploadLogUtil = new UploadLogUtil(null, null, UrlManager.getInstance()
                    .buildDebugLogUrl(
                            "Android_feedback_102.24.0-4145",
                            loginResponse.getUserProfile().getCellPhone(), loginResponse.getUserProfile().getCellPhone(),
                            loginResponse.getUserProfile().getDisplayName().replace(" ", ""), loginResponse.getUserDevice().getId(),
                            loginResponse.getUserDevice().getDisplayName().replace(" ", ""))
                    .toString(), UploadLogUtil.UploadType.UploadTypeLog);
            uploadLogUtil.startZipLast2Logs(
                    "Android_feedback_102.24.0-4145_" + desc,
                    true);
        }
    }

    public void sendActivationCode(Message msg) {
        String phoneNumber = msg.getData().getString("phoneNumber");
        String deviceSn = msg.getData().getString("deviceSn");
        String channel = msg.getData().getString("channel");
        com.valvirex.android.account.AccountRestApi.getInstance().sendPhoneBindCode(mBusinessThread, phoneNumber,deviceSn,channel);
    }

    public void SyncUserConfig(){
        com.valvirex.android.account.AccountRestApi.getInstance().syncUserSettings(mBusinessThread);
    }

    public String getVodUri(long id, String code) {
        String uriStr = UrlManager.getInstance().getVodPlayUrl(code,id);
        // The play URL is returned signed. The second argument to signUri is null here.
        return SignUtil.signUri(uriStr, null).toString();
    }

    public void updateNemoCircle(Message msg) {
        long mNemoId = msg.getData().getLong("nemoId");
        String mNemoCircleData = msg.getData().getString("nemoCircleData");
        com.valvirex.android.account.AccountRestApi.getInstance().syncNemoSettings(mNemoId,mNemoCircleData);
    }

    public void addNemoCircleMember(Message msg) {
        long mNemoId = msg.getData().getLong("nemoId");
        long mNemoCircleId= msg.getData().getLong("memberId");
        String memberType = msg.getData().getString("type");
        CommunityRules[] rules = (CommunityRules[]) msg.getData().getParcelableArray("rules");

        com.valvirex.android.account.AccountRestApi.getInstance().addNemoCircleMember(mNemoId,mNemoCircleId,memberType,rules);
    }

    public void deleteNemoCircleMember(Message msg) {
        long mNemoId = msg.getData().getLong("nemoId");
        long memberId = msg.getData().getLong("memberId");
        String type = msg.getData().getString("type");

        com.valvirex.android.account.AccountRestApi.getInstance().deleteNemoCircleMember(mNemoId,memberId,type);
    }


    /**
     * Status 0 is what this method treats as new.
     */
    public List<UnitedMessage> getNewUnitedMsgs() {
        return getUnitedMsgsByStatus(0);
    }

    public List<UnitedMessage> getUnitedMsgsByStatus(int status) {
        return mDBA.getUnitedMsgsByReadStatus(status);
    }

    public void anonymousLogin(LoginParams loginParams) {
        InitManager.getInstance().anonymousLogin(mBusinessThread,loginParams);

    }

    /**
     * A full logout also clears customization and user preferences, disposes all HTTP observers,
     * and keeps the login record via saveUserLogout instead of deleting it. It then sends 4086 in
     * addition to the 4002 push message.
     */
    public void logout() {
        L.i("BMP", "logout.");
        mProvision.setUri(null);
        mProvision.setDisplayName(null);
        UrlManager.reset();
        UrlManager.setUserId(-1L);
        RestManager.setSecurityKey((String) null);
        mDBA.saveUserLogout();
        CustomizationPreference.getInstance().clearSettings();
        UserConfigPreference.getInstance().clearSettings();
        BaseHttpObserver.removeAndDisposeAll();
        Message msgLogout = Message.obtain();
        msgLogout.what = 4002;
        sendMessage2Push(msgLogout);

        sendMessage(4086, null);
    }

    /**
     * Unlike logout, this deletes the stored login data and leaves preferences and HTTP observers
     * untouched. It sends no 4086.
     */
    public void anonymousLogout() {
        L.i("BMP", "anonymous log out");
        mProvision.setUri(null);
        mProvision.setDisplayName(null);
        RestManager.setSecurityKey((String) null);
        UrlManager.setUserId(-1L);
        UrlManager.reset();
        mDBA.deleteLoginData();
        Message msgLogout = Message.obtain();
        msgLogout.what = 4002;
        sendMessage2Push(msgLogout);
    }

    /**
     * Same steps as anonymousLogout, but the push side gets 4009 instead of 4002.
     */
    public void anonymousRemoteLogout() {
        L.i("BMP", "anonymousRemoteLogout log out");
        mProvision.setUri(null);
        mProvision.setDisplayName(null);
        RestManager.setSecurityKey((String) null);
        UrlManager.setUserId(-1L);
        UrlManager.reset();
        mDBA.deleteLoginData();
        Message msgLogout = Message.obtain();
        msgLogout.what = 4009;
        sendMessage2Push(msgLogout);
    }

    private void sendPushNotificationToken(String token, Long uid) {
        // uid must not be null, because unboxing a null Long throws NullPointerException.
        com.valvirex.android.account.AccountRestApi.getInstance().fetchDeviceUrl(mBusinessThread,token,uid.longValue());
    }

    public void markEventPlayed(long eventId) {
        try {
            KeyNemoEvent event = mDBA.setKeyNemoEventPlayed(eventId);
            cachedKeyEvent.add(event.getDevice());
            // Removing the pending run before reposting restarts the 500 ms wait on every mark.
            // For example, marks at 0, 200 and 400 ms produce a single send at about 900 ms,
            // carrying all three devices.
            delayRealNotifHandler.removeCallbacks(delayKeyEven);
            delayRealNotifHandler.postDelayed(delayKeyEven, 500L);
        } catch (Exception ex) {
            L.e("BMP", "sql error", ex);
        }
    }

    public DatabaseAccessor getDbAccessor() {
        return mDBA;
    }

    public AllDepartments queryDepartmentData(int depType, int level, boolean isPage){
        return mDBA.queryDepartmentData(depType, level, isPage);
    }

    public AllDepartments searchDepartmentData(String keyWord){
        return mDBA.searchDepartmentData(keyWord);
    }

    public List<DepartmentsMumber> getDepartmentsMumberList(String departmentId, int pageNum, int depType){
        return mDBA.queryMembersByDepartmentId(departmentId, pageNum, depType);
    }

    public List<DepartmentsMumber> getDepartmentsMumberList(int pageNum, int depType){
        return mDBA.queryMembersByDepartmentId(pageNum, depType); 
    }

    public AllDepartments queryContactDpNameBYDepartMentId(){
        return mDBA.queryContactDpNameBYDepartMentId();
    }

    public List<DepartmentsMumber> queryMembersByGroupId(String mingroupId){
        return mDBA.queryMembersByGroupId(mingroupId);
    }
    
    public List<DepartmentsMumber> queryMembersByMemberId(String id){
        return mDBA.queryMembersByMemberId(id);
    }
    
    public List<DepartmentsMumber> searchMembersByKeyword(String keyWord, int pageNume, int pageSize){
        return mDBA.searchMembersByKeyword(keyWord, pageNume, pageSize);
    }

    /**
     * The user's own devices always count as private. Otherwise the first non-null privacy value
     * found for the logged-in user, in a circle whose nemo is this device, is returned. If there
     * is none, the result is false.
     */
    public boolean getPrivacyInDevice(long id) {
        if (getDbAccessor().isMyDevice(id)) {
            return true;
        	}

        LoginResponse response = mDBA.getLoginResponse();
        List<NemoCircle> nemoCircles = mDBA.queryNemoCircleByDeviceId(id);
        if (nemoCircles == null) {
            return false;
        }

        for (NemoCircle nc : nemoCircles) {
            if (nc.getNemo().getId() == id) {
                for (UserNemoCircle un : nc.getUsers()) {
                    // Requires a stored login response with a profile once any matching circle has
                    // users.
                    if (un.getUser() != null && un.getUser().getId() == response.getUserProfile().getId() && un.getPrivacy() != null) {
                        return un.getPrivacy();
                    }
                }
            }
        }
        return false;
    }

    /**
     * The result is whatever the recorder holds for this type.
     */
    public boolean checkDataLoaded(int type) {
        return dataRecorder.getLoaded(type);
    }

    public void saveXiaoyuLiveState() {
        // Needs a logged-in user. The flag is stored per user id.
        new LocalConfigPreference(mContext).saveXiaoyuLiveState(mDBA.getLoginUser().getId(), true);
    }

    /**
     * Holds the values from played events' getDevice until the delayed send picks them up.
     */
    private Set<Long> cachedKeyEvent = new HashSet<Long>();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this processor.
     */
    private Handler delayRealNotifHandler = new Handler();

    // 合并短时间内的多次播放标记，统一通知一次
    private Runnable delayKeyEven = new Runnable() {

        @Override
        public void run() {
            sendMessage(4043, cachedKeyEvent);

            // The set just sent is replaced, not cleared, so the set passed with the message is
            // not changed by later marks.
            cachedKeyEvent = new HashSet<Long>();
        }
    };

    /**
     * Seeds one record only when the call history is completely empty, so it never adds a second
     * copy next to real calls.
     */
    private void insertCallServiceRecord() {
        List<CallRecord> callRecord = getDbAccessor().queryCallRecord();
        if (callRecord.isEmpty()) {
            CallRecord record = new CallRecord();
            record.setDisplayName(mContext.getResources().getString(R.string.callServiceCenter));
            record.setRemoteUrl("288288@NEMONO");
            record.setStartTime(System.currentTimeMillis());
            record.setRoompwd(null);
            record.setDeviceId((long) 288288);
            record.setDailNumber("288288");
            record.setEndTime((long) 0);
            record.setCheckstatus(false);
            record.setIncalling(false);
            record.setCallType(1);
            record.setDeviceType(DeviceType.NEMONO.getValue());
            record.setCallStatus(1);
            record.setUserPictureUrl("");
            getDbAccessor().createOrUpdateCallRecord(record);
        }
    }

    private boolean getEnableDba() {
        return true;
    }

    private int getCallRate() {
        return 512;
    }

    private boolean getEnableIce() {
        return false;
    }

    private String getIceStunServer() {
        return "";
    }

    private int getIceRto() {
        return 500;
    }

    private int getIceRc() {
        return 5;
    }

    private int getIceRm() {
        return 16;
    }

    private void onUploadFile(Message msg) {
    }

    public boolean moveLoginInfo() {
        return false;
    }

    public void syncEnterpriseContact(){

    }

}
