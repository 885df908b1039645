/*
 * Exposes the service's remote interface to client processes by forwarding each call to a module
 * looked up by tag in the shared ModuleContainer. Account, contacts, circles, media storage and
 * reporting go to the business module, call control to the call module, and audio switches to the
 * audio module. Network state goes to the network module, push work to the push model and
 * whiteboard work to the sharing module. Most methods pass their arguments through and return the
 * module's result unchanged, but a few build their results here: login requests are rebuilt into
 * the network layer's parameter type, circle lists are reordered, vod entries get thumbnail URLs,
 * and share feeds are merged from uploads, vod files and albums and sorted newest first. Client
 * messengers added through registerClient receive each message given to broadcast until they
 * unregister or a send to them fails.
 */
package com.valvirex.android.service;

import android.content.Context;
import android.log.L;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.utils.CommonUtils2;

import app.service.IServiceAIDL;

import com.valvirex.android.business.BusinessModule;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.sharing.SharingModule;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.rest.model.AiUserInfoResponse;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.VideoStreamRequest;
import com.j256.ormlite.dao.ForeignCollection;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import vulture.call.DebugPreferences;
import vulture.module.audio.AudioModule;
import vulture.module.websocket.PushModel;
import vulture.module.base.ModuleTag;
import vulture.module.base.ModuleContainer;
import vulture.module.call.CallModule;
import vulture.module.network.NetworkModule;

/**
 * Holds no call or account state of its own apart from the client list, so every read reflects the
 * state of the relevant module at the moment of the call.
 */
public class ServiceStub extends IServiceAIDL.Stub {

    /**
     * Modules are fetched from here on every call through the private getters, never cached, so
     * each method sees whichever module is registered under the tag at that moment.
     */
    private ModuleContainer moduleRegistry;

    /**
     * Used only to open DebugPreferences for the automation-test switch.
     */
    private Context context;

    /**
     * Copy-on-write so that broadcast iterates a snapshot while binder threads register or
     * unregister clients, without a ConcurrentModificationException.
     */
    private List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();

    /**
     * Forwards to getEnterpriseGroupItems. enterpriseId and groupId go on to the business module
     * as currentId and groupItemId.
     */
    @Override
    public List getEnterpriseGroupItemList(String enterpriseId, String groupId) throws RemoteException {
        return getEnterpriseGroupItems(enterpriseId, groupId);
    }

    /**
     * Both arguments are stored as given; the modules only need to be in the container by the time
     * a method runs, since every lookup happens on demand.
     */
    public ServiceStub(ModuleContainer moduleRegistry, Context context) {
        this.moduleRegistry = moduleRegistry;
        this.context = context;
    }

    /**
     * Sets the automation-test switch that the autotest receiver checks on its startup message.
     */
    public void setAutoTestEnabled(boolean enabled) throws RemoteException {
        new DebugPreferences(context).setEnableAutomationTest(enabled);
    }

    @Override
    public void registerClient(Messenger clientMessenger) throws RemoteException {
        // Duplicates are allowed: a messenger added twice gets each broadcast twice, and one
        // unregisterClient call removes only the first matching entry.
        clients.add(clientMessenger);
    }

    @Override
    public void unregisterClient(Messenger clientMessenger) throws RemoteException {
        clients.remove(clientMessenger);
    }


    /**
     * Sends a copy of msg to each registered client. Message.obtain(msg) makes a fresh copy per
     * client, because one Message instance cannot be queued twice, and msg itself is never sent or
     * recycled here. A client whose send throws RemoteException is treated as dead. Dead clients
     * are gathered and removed after the loop in one removeAll, so one failed client never stops
     * delivery to the rest. Example: with clients A, B and C where the send to B fails, A and C
     * get the message and only A and C remain registered.
     */
    public void broadcast(Message msg) {
        // Stays null in the usual case where every send succeeds, so no list is allocated.
        List<Messenger> deadClients = null;
        for (Messenger client : clients) {
            try {
                client.send(Message.obtain(msg));
            } catch (RemoteException e) {
                L.i("client is dead, remove it: " + client);
                if (deadClients == null) {
                    deadClients = new ArrayList<Messenger>();
                }
                deadClients.add(client);
            }
        }
        if (deadClients != null) {
            clients.removeAll(deadClients);
        }
    }

    @Override
    public LoginResponse getLoginResponse() throws RemoteException {
        // Login state reads hand back the business module's objects as they are; nothing is copied
        // here.
        return getBusinessModule().getLoginResponse();
    }

    @Override
    public UserProfile getLoginUser() throws RemoteException {
        return getBusinessModule().getLoginUser();
    }

    @Override
    public UserDevice getLoginDevice() throws RemoteException {
        return getBusinessModule().getLoginDevice();
    }

    @Override
    public void notifyActivityProxy() throws RemoteException {

        // The activity proxy module tag is used as both sender and receiver. Only the what code is
        // set, so the receiver gets no arguments with the notice.
        Message message = Message.obtain();
        message.what = Msg.Service.SV_DEBUG_SETTING_CHANGED;
        moduleRegistry.sendMessage(ModuleTag.ACTIVITY_PROXY_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }


    @Override
    public void dropCall(int callId, String reason) throws RemoteException {
        getCallModule().dropCall(callId, reason);
    }


    @Override
    public void holdCall() throws RemoteException {
        getCallModule().holdCall();
    }

    @Override
    public void prepareCall(boolean delay, String remoteUri, PeerType type, CallMode callmode, String phone, String callerNumber, String localType, String liveId, List<String> calleeUriAlias) throws RemoteException {
        // The call module takes an ArrayList, so the alias list is cast. A caller passing any
        // other List class gets a ClassCastException here, while a null list passes the cast as
        // null.
        this.getCallModule().prepareCall(delay, remoteUri, type, callmode, phone, callerNumber, localType, liveId, (ArrayList<String>) calleeUriAlias);

    }

    @Override
    public void resumeCall() throws RemoteException {
        getCallModule().resumeCall();
    }


    @Override
    public void upgradeCall(CallMode mode) throws RemoteException {
        getCallModule().upgradeCall(mode);
    }

    @Override
    public void sendAutoTestMessage(String message) {
        // Goes to the push model rather than the business module, and unlike most methods here it
        // declares no RemoteException.
        getPushModule().sendAutoTestMessage(message);
    }


    @Override
    public void login(LoginParams loginparams) throws RemoteException {
        // Copies the client's parameters into the network layer's LoginParams field by field. The
        // account comes from getIndentity, and the device display name and model come from the
        // running device's Build.BRAND and Build.MODEL rather than from the caller.
        com.jalrovik.net.bean.request.LoginParams params = new com.jalrovik.net.bean.request.LoginParams();
        params.setAccount(loginparams.getIndentity());
        params.setPassword(loginparams.getPassword());
        params.setDeviceSn(loginparams.getDeviceSn());
        params.setDeviceType(loginparams.getDeviceType());
        params.setDeviceDisplayName(Build.BRAND);
        params.setCpu(loginparams.getCpuName());
        params.setCores(loginparams.getCpuCoreCount());
        params.setFreq(loginparams.getCpuFreq());
        params.setModel(Build.MODEL);
        // The false flag is the only difference from loginKeepSession, which sends the same
        // request with true.
        getBusinessModule().login(params, false);
    }

    @Override
    public void loginKeepSession(LoginParams loginparams) throws RemoteException {
        // Builds exactly the same request as login; keep the two field lists in step when either
        // changes.
        com.jalrovik.net.bean.request.LoginParams params = new com.jalrovik.net.bean.request.LoginParams();
        params.setAccount(loginparams.getIndentity());
        params.setPassword(loginparams.getPassword());
        params.setDeviceSn(loginparams.getDeviceSn());
        params.setDeviceType(loginparams.getDeviceType());
        params.setDeviceDisplayName(Build.BRAND);
        params.setCpu(loginparams.getCpuName());
        params.setCores(loginparams.getCpuCoreCount());
        params.setFreq(loginparams.getCpuFreq());
        params.setModel(Build.MODEL);
        getBusinessModule().login(params, true);
    }


    @Override
    public void logout() throws RemoteException {
        getBusinessModule().logout();
    }

    @Override
    public void remoteHangUp() throws RemoteException {
        getBusinessModule().remoteHangUp();
    }

    @Override
    public void hangUpResponse() throws RemoteException {
        getBusinessModule().hangUpResponse();
    }

    @Override
    public void noticeEndMeeting() throws RemoteException {
        getBusinessModule().noticeEndMeeting();
    }

    @Override
    public void sendPushNotificationToken(String token, long deviceId) throws RemoteException {
        getBusinessModule().sendPushNotificationToken(token, deviceId);
    }

    @Override
    public void sendFeedback(String message) throws RemoteException {
        getBusinessModule().sendFeedback(message);
    }


    @Override
    public List<UserProfile> getContacts() throws RemoteException {
        return getBusinessModule().getContacts();
    }


    @Override
    public void startRecording(int callId, String remoteUri, boolean isLocal) throws RemoteException {
        getCallModule().startRecording(callId, remoteUri, isLocal);
    }

    @Override
    public void stopRecording(int callId, String remoteUri) throws RemoteException {
        getCallModule().stopRecording(callId, remoteUri);
    }

    @Override
    public void addOther(int callId, String number, List<String> callOther) throws RemoteException {
        // Same ArrayList requirement as prepareCall for the callOther list.
        getCallModule().addother(callId, number, (ArrayList<String>) callOther);
    }

    @Override
    public void cancelAddOther(int callId, List<String> callOther) throws RemoteException {
        // Same ArrayList requirement for the callOther list.
        getCallModule().cancelAddother(callId, (ArrayList<String>) callOther);
    }

    @Override
    public Map<String, Object> getStatistics() throws RemoteException {
        return getCallModule().getStatistics();
    }

    @Override
    public String getIpAddress() {
        // Reads the address from the same NetworkState object that getNetworkState returns.
        return getNetworkModule().getState().getIpAddr();
    }

    @Override
    public void enableLipSync(boolean enable) throws RemoteException {
        getCallModule().enableLipSync(enable);
    }

    @Override
    public void enableDBA(boolean enable) throws RemoteException {
        getCallModule().enableDBA(enable);
    }

    /**
     * Each getter casts whatever is registered under its tag; the cast throws ClassCastException
     * if a module of another class sits under that tag.
     */
    private BusinessModule getBusinessModule() {
        return (BusinessModule) moduleRegistry.getModule(ModuleTag.BUSINESS_MODULE);
    }

    private CallModule getCallModule() {
        return (CallModule) moduleRegistry.getModule(ModuleTag.CALL_MODULE);
    }

    private AudioModule getAudioModule() {
        return (AudioModule) moduleRegistry.getModule(ModuleTag.AUDIO_MODULE);
    }

    private NetworkModule getNetworkModule() {
        return (NetworkModule) moduleRegistry.getModule(ModuleTag.NETWORK_MODULE);
    }

    /**
     * Push work is looked up as a PushModel under the PUSH_MODULE tag.
     */
    private PushModel getPushModule() {
        return (PushModel) moduleRegistry.getModule(ModuleTag.PUSH_MODULE);
    }


    @Override
    public boolean checkNeedLogin() throws RemoteException {
        return getBusinessModule().checkNeedLogin();
    }

    @Override
    public LoginResponse getLastLoginUser() throws RemoteException {
        return getBusinessModule().getLastLoginUser();
    }

    @Override
    public void sendActivationCode(String phoneNumber, String deviceSn, String channel) throws RemoteException {
        getBusinessModule().sendActivationCode(phoneNumber, deviceSn, channel);
    }

    @Override
    public void register(RegisterParams params) throws RemoteException {
        getBusinessModule().register(params);
    }

    @Override
    public void sign(SignParams signParams) throws RemoteException {
        getBusinessModule().sign(signParams);
    }

    @Override
    public void queryUser(String num) throws RemoteException {
        getBusinessModule().queryUser(num);
    }

    @Override
    public void queryContactOnline(String uri) throws RemoteException {
        getBusinessModule().queryContactOnline(uri);
    }

    @Override
    public void queryContactOnline(String uri, String label) throws RemoteException {
        getBusinessModule().queryContactOnline(uri, label);
    }

    @Override
    public List<UnitedMessage> getNewUnitedMsgs() throws RemoteException {
        return getBusinessModule().getNewUnitedMsgs();
    }

    @Override
    public List<UnitedMessage> getAllUnitedMsgs() throws RemoteException {
        return getBusinessModule().getAllUnitedMsgs();
    }

    @Override
    public void deleteAllNotifications() throws RemoteException {
        getBusinessModule().deleteAllNotifications();
    }

    @Override
    public void syncFriendInvitation() throws RemoteException {
        getBusinessModule().syncFriendInvitation();
    }

    @Override
    public void agreeFriendInvitation(long userId) throws RemoteException {
        getBusinessModule().agreeFriendInvitation(userId);
    }

    @Override
    public void inviteFriend(String identifier, long[] nemos, NemoPrivacy rules) throws RemoteException {
        getBusinessModule().inviteFriend(identifier, nemos, rules);
    }

    @Override
    public void addFriend(long friendUserId, String message, long[] nemoIds, NemoPrivacy rules) throws RemoteException {
        getBusinessModule().addFriend(friendUserId, message, nemoIds, rules);
    }

    @Override
    public void requestOptPrivacy(long nemoId, String memberType, long memberId, CommunityRules[] rules) throws RemoteException {
        getBusinessModule().requestOptPrivacy(nemoId, memberType, memberId, rules);
    }


    @Override
    public void removeFriend(long userId) throws RemoteException {
        getBusinessModule().removeFriend(userId);
    }

    @Override
    public void agreeFriendReq(String friendUserId, long[] nemoIds) throws RemoteException {
        getBusinessModule().agreeFriendReq(friendUserId, nemoIds);
    }

    @Override
    public void updateUnitedMsgsToHasRead() throws RemoteException {
        // Forwards to the business module's updateUnitedMsgs2HasRead, whose name differs from this
        // one.
        getBusinessModule().updateUnitedMsgs2HasRead();
    }

    @Override
    public void bindDeviceByCode(String deviceCode, long deviceId, String deviceSn) throws RemoteException {
        getBusinessModule().bindDeviceByCode(deviceCode, deviceId, deviceSn);
    }

    @Override
    public void bindDevice(long deviceId, String deviceSn, String deviceType) throws RemoteException {
        getBusinessModule().bindDevice(deviceId, deviceSn, deviceType);
    }

    @Override
    public boolean isInCall() throws RemoteException {
        return this.getCallModule().isInCall();
    }

    @Override
    public void updateUserKickedOutPrompt(String prompt) throws RemoteException {
        getBusinessModule().updateUserKickedOutPrompt(prompt);
    }

    @Override
    public UserProfile getContactById(long id) throws RemoteException {
        return getBusinessModule().getContactById(id);
    }

    @Override
    public UserDevice getDeviceById(long nemoId) throws RemoteException {
        return getBusinessModule().getDeviceById(nemoId);
    }

    @Override
    public void getCopyLinkContent(String vcNumber) throws RemoteException {
        getBusinessModule().getCopyLinkContent(vcNumber);
    }

    @Override
    public AiUserInfoResponse getFaceInfo(long faceId) throws RemoteException {
        return getBusinessModule().getFaceInfo(faceId);
    }

    @Override
    public List<AiUserInfoResponse> getMultiFaceInfo(long[] faceIds) {
        return getBusinessModule().getMultiFaceInfo(faceIds);
    }

    @Override
    public void unBindDevice(long deviceId) throws RemoteException {
        getBusinessModule().unBindDevice(deviceId);
    }

    @Override
    public void exitCircle(long deviceId) throws RemoteException {
        getBusinessModule().exitCircle(deviceId);
    }

    @Override
    public void answerCall(boolean answer, int callId, String callNumber, PeerType type, CallMode callOptions, boolean replacePrevious) throws RemoteException {
        this.getCallModule().answerCall(answer, callId, callNumber, type, callOptions, replacePrevious);
    }


    @Override
    public List<UserDevice> getDevicesForDeviceList() throws RemoteException {
        return getBusinessModule().getDevicesForDeviceList();
    }

    @Override
    public List<WrappedDevice> getWrappedDevices() throws RemoteException {
        return getBusinessModule().getWrappedDevices();
    }


    @Override
    public long countDevicesForDeviceList() throws RemoteException {
        return getBusinessModule().countDevicesForDeviceList();
    }

    @Override
    public Config getUserDeviceConfigById(long id) throws RemoteException {
        return getBusinessModule().getUserDeviceConfigById(id);
    }

    @Override
    public VodStorageSpace getMyStorageSpace() throws RemoteException {
        return getBusinessModule().getMyStorageSpace();
    }

    @Override
    public UserConfig getUserConfig() throws RemoteException {
        return getBusinessModule().getUserConfig();
    }

    @Override
    public void syncUserConfig() throws RemoteException {
        getBusinessModule().syncUserConfig();
    }


    @Override
    public void requestVideoStreams(List<VideoStreamRequest> requests) throws RemoteException {
        // Same cast as prepareCall: the requests list must be an ArrayList or be null.
        getCallModule().requestVideoStreams((ArrayList<VideoStreamRequest>) requests);
    }

    @Override
    public void muteVideo(int callId, boolean mute) throws RemoteException {
        getCallModule().muteVideo(callId, mute);
    }


    @Override
    public void clickBuzzer(final int callId, final boolean isCall, final String remoteUri, final String callEventType, final String content) throws RemoteException {
        getCallModule().clickBuzzer(callId, isCall, remoteUri, callEventType, content);
    }

    @Override
    public List<UserDevice> getMyDevices() throws RemoteException {
        return getBusinessModule().getMyDevices();
    }

    @Override
    public List<NemoCircle> getMyNemoCircles() throws RemoteException {
        return getBusinessModule().getMyNemoCircles();
    }

    @Override
    public void checkVerificationCode(String phone, String code) throws RemoteException {
        getBusinessModule().checkVerificationCode(phone, code);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword) throws RemoteException {
        getBusinessModule().changePassword(oldPassword, newPassword);
    }

    @Override
    public void updateDisplayName(String displayName) throws RemoteException {
        getBusinessModule().updateDisplayName(displayName);
    }

    @Override
    public void updateUserDeviceConfig(Config config) throws RemoteException {
        getBusinessModule().updateUserDeviceConfig(config);
    }

    @Override
    public void clearNotifications() throws RemoteException {
        getBusinessModule().clearNotifications();
    }


    @Override
    public void uploadProfilePicture(byte[] bytes) throws RemoteException {
        getBusinessModule().uploadProfilePicture(bytes);
    }

    @Override
    public void uploadNemoAvatar(long nemoId, byte[] bytes) throws RemoteException {
        getBusinessModule().uploadNemoAvatar(nemoId, bytes);
    }

    @Override
    public void sendActivationCodeForResetPwd(String phoneNumber, String deviceSn, String channel) throws RemoteException {
        getBusinessModule().sendActivationCodeForResetPwd(phoneNumber, deviceSn, channel);
    }

    @Override
    public void changePasswordReset(String account, String verificationCode, String newPassword) throws RemoteException {
        getBusinessModule().changePasswordReset(account, verificationCode, newPassword);
    }

    @Override
    public String getVodUri(long fileId, String cryptoKey) throws RemoteException {
        return getBusinessModule().getVodUri(fileId, cryptoKey);
    }

    @Override
    public List<VodFile> getVodFiles() throws RemoteException {
        // Fills each entry's HTTP thumbnail from its stored thumbnail and file id before
        // returning, so clients get a ready URL. The entries are changed in place in the list the
        // business module returned.
        List<VodFile> vodFilesList = getBusinessModule().getVodFiles();
        for (VodFile vodFile : vodFilesList) {
            vodFile.setHttpThumbnail(getVodThumbnailUrl(vodFile));
        }
        return vodFilesList;
    }

    @Override
    public VodFile getVodFileByFileId(long fileId) throws RemoteException {
        // Adds the same encoded HTTP thumbnail as getVodFiles, for a single file.
        VodFile vodFile = getBusinessModule().getVodFileByFileId(fileId);
        vodFile.setHttpThumbnail(getVodThumbnailUrl(vodFile));
        return vodFile;
    }


    @Override
    public List<KeyNemoEvent> getKeyNemoEvents(long nemoId) throws RemoteException {
        return getBusinessModule().getKeyNemoEvents(nemoId);
    }


    @Override
    public boolean getPrivacyInDevice(long deviceId) throws RemoteException {
        return getBusinessModule().getPrivacyInDevice(deviceId);
    }

    @Override
    public void requestFavorities(long nemoId, long fileId, String displayName, boolean openToCircle) throws RemoteException {
        getBusinessModule().requestFavorities(nemoId, fileId, displayName, openToCircle);
    }

    @Override
    public void markEventPlayed(long eventId) throws RemoteException {
        getBusinessModule().markEventPlayed(eventId);
    }


    @Override
    public void muteAudio(int callId, boolean mute) throws RemoteException {
        getCallModule().muteAudio(callId, mute);
    }

    @Override
    public CallSession getOngoingSession() throws RemoteException {
        return getCallModule().getOngoingSession();
    }


    @Override
    public boolean isPushActive() throws RemoteException {
        // Reports the push module's isActive value as it is.
        return getPushModule().isActive();
    }


    @Override
    public void changeCallMode(int callId, CallMode callMode) throws RemoteException {
        getCallModule().changeCallMode(callId, callMode);
    }


    @Override
    public void setMicMute(boolean muted) throws RemoteException {
        // Audio switches go straight to the audio module; microphone mute and input mute are
        // separate calls there.
        getAudioModule().setMicMute(muted);
    }

    @Override
    public void setMuteInput(boolean muted) throws RemoteException {
        getAudioModule().setMuteInput(muted);
    }

    @Override
    public void setSpeakerMute(boolean muted) throws RemoteException {
        getAudioModule().setSpeakerMute(muted);
    }

    @Override
    public boolean switchMicMute() throws RemoteException {
        return getAudioModule().switchMicMute();
    }

    @Override
    public boolean isSpeakerMuted() throws RemoteException {
        return getAudioModule().isSpeakerMuted();
    }

    @Override
    public boolean isMicMuted() throws RemoteException {
        return getAudioModule().isMicMuted();
    }

    @Override
    public void switchSpeakerOnMode(boolean speakerOn) throws RemoteException {
        getAudioModule().switchSpeakerOnMode(speakerOn);
    }

    @Override
    public void resetAudio() throws RemoteException {
        getAudioModule().resetAudio();
    }

    @Override
    public boolean isSpeakerOn() throws RemoteException {
        return getAudioModule().isSpeakerOn();
    }

    @Override
    public boolean isAudioLoopback() throws RemoteException {
        return getAudioModule().isAudioLoopback();
    }


    @Override
    public List<NemoCircle> queryNemoCircle() throws RemoteException {
        return getBusinessModule().queryNemoCircle();
    }

    @Override
    public long countNemoCircle() throws RemoteException {
        return getBusinessModule().countNemoCircle();
    }

    @Override
    public List<NemoCircle> getSortedNemoCircles() throws RemoteException {
        // A null result from the query is returned as null and an empty list as it is, so the
        // login user is looked up only when there is something to sort.
        List<NemoCircle> nemoCircleList = queryNemoCircle();
        if (nemoCircleList == null) {
            return null;
        } else if (nemoCircleList.size() == 0) {
            return nemoCircleList;
        } else {
            // Read once before sorting, so the comparator compares against a fixed id instead of
            // asking the business module on each comparison.
            final long ownerId = getLoginUser().getId();
            // Sorts the list that queryNemoCircle returned in place, and returns that same list.
            Collections.sort(nemoCircleList, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return this.compareCircles((NemoCircle) lhs, (NemoCircle) rhs);
                }

                // circles managed by the login user come last
                public int compareCircles(NemoCircle nemoCircle1, NemoCircle nemoCircle2) {
                    int ret = 0;
                    // Worked: an lhs managed by the login user with an rhs that is not gives 0 - 1
                    // = -1, so lhs is placed ahead of rhs. The reverse pair gives 1, and both or
                    // neither managed gives 0. Collections.sort is stable, so circles in the same
                    // group keep their query order.
                    ret = (nemoCircle2.getManager().getId() == ownerId ? 1 : 0) - (nemoCircle1.getManager().getId() == ownerId ? 1 : 0);
                    return ret;
                }

            });
            return nemoCircleList;
        }
    }

    @Override
    public void updateNemoCircle(long nemoId, String nemoCircleData) throws RemoteException {
        getBusinessModule().updateNemoCircle(nemoId, nemoCircleData);
    }

    @Override
    public void deleteRecordFile(long nemoId, long favoriteId, long fileId, long operatorId) throws RemoteException {
        getBusinessModule().deleteRecordFile(nemoId, favoriteId, fileId, operatorId);
    }

    @Override
    public void renameFavorite(long favoriteId, long fileId, long operatorId, String displayName) throws RemoteException {
        getBusinessModule().renameFavorite(favoriteId, fileId, operatorId, displayName);
    }

    @Override
    public void deleteHomelessVod(long fileId) throws RemoteException {
        getBusinessModule().deleteHomelessVod(fileId);
    }

    @Override
    public void deleteCMRVod(String cmrId, long favoriteId, long fileId) throws RemoteException {
        getBusinessModule().deleteCMRVod(cmrId, favoriteId, fileId);
    }

    @Override
    public void deleteUploadFile(long id) throws RemoteException {
        getBusinessModule().deleteUploadFile(id);
    }

    @Override
    public void deleteAlbumFile(long nemoId, String recordId, long operatorId) throws RemoteException {
        getBusinessModule().deleteAlbumFile(nemoId, recordId, operatorId);
    }

    @Override
    public void addNemoCircleMember(long nemoId, long memberId, String type, CommunityRules[] rules) throws RemoteException {
        getBusinessModule().addNemoCircleMember(nemoId, memberId, type, rules);
    }

    @Override
    public void deleteNemoCircleMember(long nemoId, long memberId, String type) throws RemoteException {
        getBusinessModule().deleteNemoCircleMember(nemoId, memberId, type);
    }

    @Override
    public NemoCircle queryNemoCircleById(long circleId) throws RemoteException {
        return getBusinessModule().queryNemoCircleById(circleId);
    }

    @Override
    public NemoCircle queryNemoCircleByDeviceId(long nemoId) throws RemoteException {
        return getBusinessModule().queryNemoCircleByDeviceId(nemoId);
    }

    @Override
    public boolean checkDataLoaded(int type) throws RemoteException {
        return getBusinessModule().checkDataLoaded(type);
    }

    @Override
    public void requestLayoutInfo() throws RemoteException {
        getCallModule().requestLayoutInfo();
    }

    @Override
    public void setLayoutForceTarget(int targetNumber) throws RemoteException {
        getCallModule().setLayoutForceTarget(targetNumber);
    }

    @Override
    public void setContentMode(boolean contentThumbNail) throws RemoteException {
        getCallModule().setContentMode(contentThumbNail);
    }

    @Override
    public void farEndHardwareControl(int participantId, FECCCommand command, int angle) throws RemoteException {
        getCallModule().farEndHardwareControl(participantId, command, angle);
    }

    @Override
    public NetworkState getNetworkState() throws RemoteException {
        return getNetworkModule().getState();
    }

    /**
     * False until the network module has a state, and while it reports the unavailable state
     * (type UN_KNOWN).
     */
    @Override
    public boolean isNetworkAvailable() throws RemoteException {
        NetworkState state = getNetworkState();
        return state != null && state.getType() != NetworkState.NetworkType.UN_KNOWN;
    }

    /**
     * No advert link waits here: the main screen opens the link of a getPushAdvertUrl answer as it
     * comes (4222), so it opens once.
     */
    @Override
    public String getAdvertUrl() throws RemoteException {
        return null;
    }

    @Override
    public void syncContacts() throws RemoteException {
        getBusinessModule().syncContacts();
    }

    /**
     * Both hand the saved socks proxy to the call engine: on opening the proxy settings and after
     * they are saved.
     */
    @Override
    public void prepareSocketProxy() throws RemoteException {
        getBusinessModule().reloadSocketProxy();
    }

    @Override
    public void reloadSocketProxy() throws RemoteException {
        getBusinessModule().reloadSocketProxy();
    }

    @Override
    public void genVodPublicUrl(long vodFileId, long favoriteId, long operatorId) throws RemoteException {
        getBusinessModule().genVodPublicUrl(vodFileId, favoriteId, operatorId);
    }

    @Override
    public void updateNemoName(String displayName, long nemoId) throws RemoteException {
        getBusinessModule().updateNemoName(displayName, nemoId);
    }

    @Override
    public void takeVideoCellScreenShot(String participantId) throws RemoteException {
        getCallModule().takeVideoCellScreenShot(participantId);
    }

    @Override
    public void removeVodPublicUrl(long favoriteId, long vodFileId) throws RemoteException {
        getBusinessModule().removeVodPublicUrl(favoriteId, vodFileId);
    }

    @Override
    public void removeMetadata(long metadataId) throws RemoteException {
        getBusinessModule().removeMetadata(metadataId);
    }

    @Override
    public boolean isMyDevice(long deviceId) throws RemoteException {
        return getBusinessModule().isMyDevice(deviceId);
    }

    @Override
    public void updateFavoriteName(long fileId, String displayName) throws RemoteException {
        getBusinessModule().updateFavoriteName(fileId, displayName);
    }

    @Override
    public boolean hasNemo() throws RemoteException {
        return getBusinessModule().hasNemo();
    }

    @Override
    public void fetchServerConfig(boolean isFromLoginActivity, boolean needInitBmp) throws RemoteException {
        // isFromLoginActivity is always passed as true, whatever the caller passes
        getBusinessModule().fetchServerConfig(true, needInitBmp);
    }

    @Override
    public void queryNemoByNumber(String number, boolean isFromDail) throws RemoteException {
        getBusinessModule().queryNemoByNumber(number, isFromDail);
    }

    @Override
    public void getCallUrlInfo(String number, String tag) throws RemoteException {
        getBusinessModule().getCallUrlInfo(number, tag);
    }

    @Override
    public void incomingCallUrlInfo(String remoteUrl, String tag) throws RemoteException {
        // Forwards to the business module's incomingcallUrlInfo, whose name differs in case.
        getBusinessModule().incomingcallUrlInfo(remoteUrl, tag);
    }

    @Override
    public void addNemoByNumber(long requesterId, String message, String nemoNumber, String requestType, CommunityRules[] rules) throws RemoteException {
        getBusinessModule().addNemoByNumber(requesterId, message, nemoNumber, requestType, rules);
    }

    @Override
    public void agreeAddNemoReq(String nemoNumber, String requestType, long requesterId, CommunityRules[] rules) throws RemoteException {
        getBusinessModule().agreeAddNemoReq(nemoNumber, requestType, requesterId, rules);
    }

    @Override
    public void addOrBindNemoByCode(String code, long deviceId, String mobileSn, boolean isCheckVNemo) throws RemoteException {
        getBusinessModule().addOrBindNemoByCode(code, deviceId, mobileSn, isCheckVNemo);
    }

    @Override
    public void checkConferencePwd(String number, String password, boolean isConference, String tag) {
        getBusinessModule().checkConferencePwd(number, password, isConference, tag);
    }

    @Override
    public void checkNemoPwd(String number, String password, String tag) {
        getBusinessModule().checkNemoPwd(number, password, tag);
    }

    @Override
    public void deleteNotification(String id) {
        getBusinessModule().deleteNotification(id);
    }

    @Override
    public void updateNotificationToHasFinished(Notification notification) throws RemoteException {
        getBusinessModule().updateNotificationToHasFinished(notification);
    }

    @Override
    public boolean moveLoginInfo() {
        return getBusinessModule().moveLoginInfo();
    }

    @Override
    public void getTmpKey() {
        getBusinessModule().getTmpKey();
    }

    /**
     * Builds one nemo's share feed from three stores: upload jobs, vod files and albums. Each
     * entry is mapped to a ShareModel, and the whole list is then sorted newest first by
     * timestamp. The circle found for the nemo decides whose names and pictures may be shown, and
     * operators who fail that check get no operator fields. The result is a new list, empty when
     * all three stores return null or nothing.
     */
    @Override
    public List<ShareModel> queryShares(long nemoId) throws RemoteException {
        // Looked up once and reused for every operator check in the vod and album loops.
        NemoCircle nemoCircle = queryNemoCircleByDeviceId(nemoId);
        L.i("CircleAlbumFragment queryShares called.nemoCircle------");
        List<ShareModel> shareModels = new ArrayList<ShareModel>();
        List<UploadFile> uploadFiles = getBusinessModule().queryUploadFiles(nemoId);
        if (null != uploadFiles && uploadFiles.size() > 0) {
            for (UploadFile uploadFile : uploadFiles) {
                ShareModel shareModel = new ShareModel();
                // Upload jobs are always shown as the login user's own, and their id serves as
                // both the model id and the timestamp.
                shareModel.setSotrageType(ShareModel.SotrageType.UPLOADFILE);
                shareModel.setId(Long.toString(uploadFile.getId()));
                shareModel.setCount(uploadFile.getUploadFiles().size());

                // Status maps to state 0 for uploading, 1 for failed and 2 for succeeded, compared
                // without regard to case; any other status leaves the state unset here.
                if (uploadFile.getStatus().equalsIgnoreCase(UploadFile.Status.UPLOAD.getStatus())) {
                    shareModel.setState(0);
                } else if (uploadFile.getStatus().equalsIgnoreCase(UploadFile.Status.UPLOAD_FAIL.getStatus())) {
                    shareModel.setState(1);
                } else if (uploadFile.getStatus().equalsIgnoreCase(UploadFile.Status.UPLOAD_SUCCED.getStatus())) {
                    shareModel.setState(2);
                }

                // getLoginUser is called again for each job; with no login user the operator
                // fields stay unset.
                UserProfile userProfile = getLoginUser();
                if (null != userProfile) {
                    shareModel.setOperatorId(userProfile.getId());
                    shareModel.setOperatorName(userProfile.getDisplayName());
                    shareModel.setOperatorPicture(userProfile.getProfilePicture());
                }

                shareModel.setNemoId(uploadFile.getNemoId());
                // Using the upload id as the timestamp means upload jobs are ordered against vod
                // and album timestamps by their id value.
                shareModel.setTimestamp(uploadFile.getId());
                shareModel.setRecordid(CommonUtils2.toStringOrDefault((Object) uploadFile.getRecordid(), ""));
                shareModel.setUploadFiles(uploadFile.getUploadFiles());
                shareModels.add(shareModel);
            }
        }

        List<VodFile> vodFiles = getBusinessModule().getVodFilesByNemoId(nemoId);
        if (null != vodFiles && vodFiles.size() > 0) {
            for (VodFile vodFile : vodFiles) {
                ShareModel shareModel = new ShareModel();
                shareModel.setSotrageType(ShareModel.SotrageType.VODFILE);
                // Vod entries use the favorite id as the model id and carry the file id, crypto
                // key, duration, type, state, circle visibility and display name.
                shareModel.setId(Long.toString(vodFile.getFavoriteId()));

                shareModel.setFileId(vodFile.getFileId());
                shareModel.setVodThumbnail(vodFile.getThumbnail());
                shareModel.setVodCryptoKey(vodFile.getCryptoKey());
                shareModel.setDuration(vodFile.getDuration());
                shareModel.setType(vodFile.getType());
                shareModel.setState(vodFile.getState());
                shareModel.setOpenToCircle(vodFile.isOpenToCircle());
                shareModel.setDisplayName(vodFile.getDisplayName());
                // A file not open to the circle is dropped unless the login user is its operator,
                // and the fields set above are discarded with the model. Example: openToCircle
                // false, operator 7 and login user 9 skips the file, while operator 9 keeps it.
                if (!vodFile.isOpenToCircle() && vodFile.getOperator() != getLoginUser().getId()) {
                    continue;
                }

                // Type 2 files show the name and avatar of the nemo in the circle found by the
                // file's device. The operator id still comes from the profile checked against this
                // nemo's circle, and both lookups must succeed for any operator field to be set.
                if (vodFile.getType() == 2) {
                    NemoCircle circle = queryNemoCircleByDeviceId(vodFile.getDevice());

                    UserProfile userProfile = getCircleUserProfile(nemoCircle, vodFile.getOperator());
                    if (null != circle && null != userProfile) {
                        shareModel.setOperatorId(userProfile.getId());
                        shareModel.setOperatorName(circle.getNemo().getDisplayName());
                        shareModel.setOperatorPicture(circle.getNemo().getAvatar());
                    }
                } else {
                    UserProfile userProfile = getCircleUserProfile(nemoCircle, vodFile.getOperator());
                    if (null != userProfile) {
                        shareModel.setOperatorId(userProfile.getId());
                        shareModel.setOperatorName(userProfile.getDisplayName());
                        shareModel.setOperatorPicture(userProfile.getProfilePicture());
                    }
                }
                // The nemo id is taken from the file's device rather than from the nemoId
                // argument.
                shareModel.setNemoId(vodFile.getDevice());
                shareModel.setTimestamp(vodFile.getTimestamp());
                shareModels.add(shareModel);
            }
        }

        List<Album> albums = getBusinessModule().queryAlbums(nemoId);
        if (null != albums && albums.size() > 0) {
            for (Album album : albums) {
                ShareModel shareModel = new ShareModel();
                // Albums use their record id as the model id, and their item count is narrowed to
                // int.
                shareModel.setSotrageType(ShareModel.SotrageType.ALBUM);
                shareModel.setId(album.getRecordid());
                shareModel.setCount((int) album.getCount());

                UserProfile userProfile = getCircleUserProfile(nemoCircle, album.getOperator());
                if (null != userProfile) {
                    shareModel.setOperatorId(userProfile.getId());
                    shareModel.setOperatorName(userProfile.getDisplayName());
                    shareModel.setOperatorPicture(userProfile.getProfilePicture());
                }

                shareModel.setNemoId(album.getNemoid());
                shareModel.setTimestamp(album.getTimestamp());

                ForeignCollection<AlbumItem> items = album.getItems();
                for (AlbumItem item : items) {
                    item.setThumbnail(item.getThumbnail());
                    item.setUrl(item.getUrl());
                }

                // The album's ForeignCollection of items is attached to the model as the same
                // object.
                shareModel.setItems(items);
                shareModels.add(shareModel);
            }
        }

        // Sorts newest first. Timestamps are compared with > and < rather than subtracted, because
        // a long difference cast to int could flip sign. Example: timestamps 300, 100 and 200 come
        // out as 300, 200, 100. Equal timestamps keep their insertion order (uploads, then vod
        // files, then albums) because Collections.sort is stable.
        Collections.sort(shareModels, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return this.compareShares((ShareModel) lhs, (ShareModel) rhs);
            }

            public int compareShares(ShareModel shareModel1, ShareModel shareModel2) {
                if (shareModel2.getTimestamp() > shareModel1.getTimestamp()) {
                    return 1;
                } else if (shareModel2.getTimestamp() < shareModel1.getTimestamp()) {
                    return -1;
                }
                return 0;
            }

        });
        return shareModels;
    }

    /**
     * Encodes the stored thumbnail together with the file id through the UrlManager singleton.
     */
    private String getVodThumbnailUrl(VodFile vodFile) {
        return UrlManager.getInstance().getEncodedThumbnailUrl(vodFile.getThumbnail(), vodFile.getFileId());
    }

    /**
     * Album thumbnails are encoded from the item's thumbnail alone, without a file id.
     */
    private String getAlbumThumbnailUrl(AlbumItem item) {
        return UrlManager.getInstance().getEncodedAlbumUrl(item.getThumbnail());
    }

    private String getAlbumItemPicture(AlbumItem item) {
        return UrlManager.getInstance().getEncodedAlbumUrl(item.getThumbnail());
    }

    /**
     * Returns the profile of userId only if it may be shown for this circle. The login user is
     * returned directly. Otherwise, when a circle is given, userId must be a listed user of that
     * circle or its manager, or null is returned. With no circle there is no membership check, and
     * the contact lookup decides the result. Example: for circle users {3, 5} with manager 8, ids
     * 5 and 8 go on to getContactById and id 4 gets null.
     */
    private UserProfile getCircleUserProfile(NemoCircle nemoCircle, long userId) throws RemoteException {
        if (userId == getLoginUser().getId())
            return getLoginUser();

        if (nemoCircle != null) {
            boolean isCircleMember = false;
            ForeignCollection<UserNemoCircle> userCircles = nemoCircle.getUsers();
            // Entries with no user are skipped, and the loop stops at the first match.
            for (UserNemoCircle userNemoCircle : userCircles) {
                UserProfile innerProfile = userNemoCircle.getUser();
                if (null != innerProfile) {
                    if (innerProfile.getId() == userId) {
                        isCircleMember = true;
                        break;
                    }
                }
            }

            // The manager counts as a member even when not in the user list.
            if (nemoCircle.getManager().getId() == userId) {
                isCircleMember = true;
            }

            if (!isCircleMember) {
                return null;
            }
        }
        return getContactById(userId);
    }

    @Override
    public List<VodFile> queryHomelessVod() throws RemoteException {
        return getBusinessModule().queryHomelessVod();
    }

    @Override
    public List<VodFile> queryCMRVods() throws RemoteException {
        return getBusinessModule().queryCMRVods();
    }


    @Override
    public void uploadImages(long deviceId, int[] ids) throws RemoteException {
        getBusinessModule().uploadImages(deviceId, ids);
    }


    @Override
    public void uploadOneImage(long nemoId, String path) throws RemoteException {
        getBusinessModule().uploadOneImage(nemoId, path);
    }

    @Override
    public void reUploadAlbumPicture(long uploadId) throws RemoteException {
        getBusinessModule().reUploadAlbumPicture(uploadId);
    }

    @Override
    public String getLatestThumbnailUrl(long nemoId) {
        // Picks the newest of the nemo's latest vod file, latest album and latest upload job, and
        // returns a URL for it. Sources that return null are left out of the list, so when all
        // three are missing the result is an empty string.
        List<Object> list = new ArrayList<Object>();
        VodFile vodFile = getBusinessModule().getLatestVodFile(nemoId);
        if (null != vodFile)
            list.add(vodFile);

        Album album = getBusinessModule().getLatestAlbum(nemoId);
        if (null != album)
            list.add(album);

        UploadFile uploadFile = getBusinessModule().getLatestUploadFile(nemoId);
        if (null != uploadFile)
            list.add(uploadFile);

        // Sorts newest first with the same comparison as queryShares, and upload jobs again use
        // their id as the timestamp. Example: a vod at 500, an album at 700 and an upload id of
        // 600 put the album first.
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                long t1 = timestampOf(lhs);
                long t2 = timestampOf(rhs);
                if (t2 > t1) {
                    return 1;
                } else if (t2 < t1) {
                    return -1;
                }
                return 0;
            }

            public long timestampOf(Object obj) {
                if (null == obj) {
                    return 0l;
                }

                // Any object that is not one of the three types counts as time 0.
                if (obj instanceof VodFile) {
                    return ((VodFile) obj).getTimestamp();
                } else if (obj instanceof Album) {
                    return ((Album) obj).getTimestamp();
                } else if (obj instanceof UploadFile) {
                    return ((UploadFile) obj).getId();
                }
                return 0;
            }

        });

        // A vod file gives its encoded thumbnail URL, and an album gives the encoded URL of its
        // first item; an album with no items falls through to the empty string. An upload job
        // returns the first stored path of its upload list as it is, without encoding.
        if (list.size() > 0) {
            Object object = list.get(0);
            if (object instanceof VodFile) {
                return getVodThumbnailUrl((VodFile) object);
            } else if (object instanceof Album) {
                Album album2 = (Album) object;
                Iterator<AlbumItem> iter = album2.getItems().iterator();
                if (iter.hasNext()) {
                    return getAlbumThumbnailUrl(iter.next());
                }
            } else if (object instanceof UploadFile) {
                UploadFile uploadFile2 = (UploadFile) object;
                List<String> uploadFiles = uploadFile2.getUploadFiles();
                return uploadFiles.get(0);
            }
        }

        return "";
    }

    @Override
    public long countUnreadShare(long nemoId) {
        return getBusinessModule().countUnreadShare(nemoId);
    }

    @Override
    public long countUnreadHomeless() {
        return getBusinessModule().countUnreadHomeless();
    }

    @Override
    public void updateShare2HasRead(long nemoId) {
        getBusinessModule().updateShare2HasRead(nemoId);
    }

    @Override
    public void updateCMRVod2HasRead() {
        getBusinessModule().updateCMRVod2HasRead();
    }

    @Override
    public void updateHomeless2HasRead() {
        getBusinessModule().updateHomeless2HasRead();
    }

    @Override
    public Promotion getLatestPromotion() throws RemoteException {
        return getBusinessModule().getLatestPromotion();
    }

    @Override
    public void updatePromotion2HasRead() throws RemoteException {
        getBusinessModule().updatePromotion2HasRead();
    }

    @Override
    public void sendSaveNetModeProvision(boolean isSaveNetModeOpen) {
        getBusinessModule().sendSaveNetModeProvision(isSaveNetModeOpen);
    }

    @Override
    public void sendSocketFiveValidate(String ip, int port, String account, String pwd) {
        getBusinessModule().sendSocketFiveValidate(ip, port, account, pwd);
    }

    @Override
    public int getDeskTopBadgeCount() throws RemoteException {
        return getBusinessModule().getDeskTopBadgeCount();
    }

    @Override
    public void updateDeskTopBadge() throws RemoteException {
        getBusinessModule().updateDeskTopBadge();
    }

    @Override
    public KeyNemoEvent queryKeyEventById(long id) throws RemoteException {
        return getBusinessModule().queryKeyEventById(id);
    }

    @Override
    public void reportPromotion(String type, String msgId) throws RemoteException {
        getBusinessModule().reportPromotion(type, msgId);
    }

    @Override
    public LayerOperation queryLayerOperation() throws RemoteException {
        return getBusinessModule().queryLayerOperation();
    }

    @Override
    public void updateLayerOperation2HasRead() throws RemoteException {
        getBusinessModule().updateLayerOperation2HasRead();
    }

    @Override
    public void reportShareEvent(String shareType, String shareUrl) throws RemoteException {
        getBusinessModule().reportShareEvent(shareType, shareUrl);
    }

    @Override
    public void reportOperationActivity(String biztype, String type, String msgId) throws RemoteException {
        getBusinessModule().reportOperationActivity(biztype, type, msgId);
    }

    @Override
    public void getPushAdvertUrl(String urlId) throws RemoteException {
        getBusinessModule().getPushAdvertUrl(urlId);
    }

    @Override
    public WelcomeOperation queryWelcomeOperation() throws RemoteException {
        return getBusinessModule().queryWelcomeOperation();
    }

    @Override
    public void updateWelcomeOperation(WelcomeOperation welcomeOperation) throws RemoteException {
        getBusinessModule().updateWelcomeOperation(welcomeOperation);
    }

    @Override
    public VodFile queryLatestHomelessVod() throws RemoteException {
        return getBusinessModule().queryLatestHomelessVod();
    }

    @Override
    public VodFile queryLatestCMRVod() throws RemoteException {
        return getBusinessModule().queryLatestCMRVod();
    }

    @Override
    public void clientHasNewVersion() throws RemoteException {
        getBusinessModule().clientHasNewVersion();
    }

    @Override
    public long countUnreadFamilyAlbum() throws RemoteException {
        return getBusinessModule().countUnreadFamilyAlbum();
    }

    @Override
    public long countUnreadCMRVods() throws RemoteException {
        return getBusinessModule().countUnreadCMRVods();
    }
    @Override
    public void reportUpgradeEvent(String upgradeType) throws RemoteException {
        getBusinessModule().reportUpgradeEvent(upgradeType);
    }

    @Override
    public void reportVerificationCode(String biztype, String promotedway, String action, String phonenumber) throws RemoteException {
        getBusinessModule().reportVerificationCode(biztype, promotedway, action, phonenumber);
    }

    @Override
    public void reportAppStatus(String status) throws RemoteException {
        getBusinessModule().reportAppStatus(status);
    }

    @Override
    public List<CallRecord> getCallRecord() throws RemoteException {
        return getBusinessModule().getCallRecord();
    }

    @Override
    public void updateCallRecordHasRead() throws RemoteException {
        getBusinessModule().updateCallRecordHasRead();
    }

    @Override
    public CallRecord getCallRecordByNumber(String number) throws RemoteException {
        return getBusinessModule().getCallRecordByNumber(number);
    }

    @Override
    public CallRecord getCallRecordByRemoteUri(String remoteUri) throws RemoteException {
        return getBusinessModule().getCallRecordByRemoteUri(remoteUri);
    }

    @Override
    public void saveCallRecord(CallRecord record) throws RemoteException {
        getBusinessModule().saveCallRecord(record);
    }

    @Override
    public boolean hasUnreadNemoNettoolAdvice(long nemoId) throws RemoteException {
        return getBusinessModule().hasUnreadNemoNettoolAdvice(nemoId);
    }

    @Override
    public void updateNemoNettoolAdvice2HasRead(long nemoId) {
        getBusinessModule().updateNemoNettoolAdvice2HasRead(nemoId);
    }

    @Override
    public NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId) {
        return getBusinessModule().queryUnreadNemoNettoolAdvice(nemoId);
    }

    @Override
    public void updateNewfeature() {
        getBusinessModule().updateNewfeature();
    }

    @Override
    public Map<String, String> queryNemoAvatarsByNemoNumber() throws RemoteException {
        return getBusinessModule().queryNemoAvatarsByNemoNumber();
    }

    @Override
    public Map<Long, String> queryNemoAvatarsByNemoId() throws RemoteException {
        return getBusinessModule().queryNemoAvatarsByNemoId();
    }

    @Override
    public boolean isAdminOrIsPrivacyOnlyOneNemo() throws RemoteException {
        return getBusinessModule().isAdminOrIsPrivacyOnlyOneNemo();
    }

    @Override
    public void saveDump() throws RemoteException {
        getCallModule().saveDump();
    }

    @Override
    public void broadcastLocation() throws RemoteException {
        getBusinessModule().broadcastLocation();
    }
    /****************** Start CMR Share **********************************/

    @Override
    public void requestCmrShareUrl(String cmrId, String cmrNumber) throws RemoteException {
        getBusinessModule().requestCmrShareUrl(cmrId, cmrNumber);
    }

    @Override
    public void reportCmrShare(String cmrId, String status) throws RemoteException {
        getBusinessModule().reportCmrShare(cmrId, status);
    }

    /****************** End CMR Share **********************************/

    @Override
    public List<EnterpriseContact> queryEnterpriseContact() throws RemoteException {
        return getBusinessModule().queryEnterpriseContact();
    }


    @Override
    public List<EnterpriseContact> queryEnterpriseContactExcludingGroups() throws RemoteException {
        // Returns a new list of the contacts that are not groups, in the module's order. A null
        // result from the module gives an empty list rather than null.
        List<EnterpriseContact> contacts = new ArrayList<EnterpriseContact>();

        List<EnterpriseContact> enterpriseContacts = getBusinessModule().queryEnterpriseContact();
        if (null != enterpriseContacts) {
            for (EnterpriseContact enterpriseContact : enterpriseContacts) {
                if (!enterpriseContact.isEnterpriseContactGroup()) {
                    contacts.add(enterpriseContact);
                }
            }
        }

        return contacts;
    }

    @Override
    public boolean hasEnterpriseContact() throws RemoteException {
        return getBusinessModule().hasEnterpriseContact();
    }

    @Override
    public void syncEnterpriseContact() throws RemoteException {
        getBusinessModule().syncEnterpriseContact();
    }

    @Override
    public CloudMeetingRoom getCmr() throws RemoteException {
        return getBusinessModule().getCmr();
    }


    @Override
    public void changeManager(long nemoId, long userId) throws RemoteException {
        getBusinessModule().changeManager(nemoId, userId);
    }


    @Override
    public void queryUserCmr(long userId) throws RemoteException {
        getBusinessModule().queryUserCmr(userId);
    }


    /**************************************** Dual Video *******************************************/

    @Override
    public void contentStart(int callId) throws RemoteException {
        getCallModule().contentStart(callId);
    }

    @Override
    public void dualStreamStart(int callId, int mediaType, int streamType) throws RemoteException {
        getCallModule().dualStreamStart(callId, mediaType, streamType);
    }

    @Override
    public void dualStreamStop(int callId, int mediaType, int streamType) throws RemoteException {
        getCallModule().dualStreamStop(callId, mediaType, streamType);
    }

    @Override
    public void sendCustomLayout(String layoutString) throws RemoteException {
        getCallModule().sendCustomLayout(layoutString);
    }

    @Override
    public void requestRoster() throws RemoteException {
        getCallModule().requestRoster();
    }

    @Override
    public void setDualStreamSupport(boolean isSupport) throws RemoteException {
        getCallModule().setDualStreamSupport(isSupport);
    }

    @Override
    public void contentStop(int callId) throws RemoteException {
        getCallModule().contentStop(callId);
    }

    @Override
    public void saveXiaoyuLiveState() throws RemoteException {
        getBusinessModule().saveXiaoyuLiveState();
    }

    /***************************Content share***********************************/
    private SharingModule getSharingModule() {
        // The whiteboard methods below check this result for null and skip their step when it is
        // null.
        return (SharingModule) moduleRegistry.getModule(ModuleTag.SHARING_MODULE);
    }

    @Override
    public void startWhiteboard(int callId) throws RemoteException {
        // Only the call module takes part in starting; the sharing module is involved only in
        // stop, data and enable.
        CallModule callModule = getCallModule();
        if (null != callModule) {
            callModule.startWhiteboard(callId);
        }
    }

    @Override
    public void stopWhiteboard(int callId) throws RemoteException {
        // Stops the whiteboard in the call module first, then in the sharing module. Each step is
        // checked on its own, so a missing call module does not keep the sharing side from
        // stopping.
        CallModule callModule = getCallModule();
        if (null != callModule) {
            callModule.stopWhiteboard(callId);
        }

        SharingModule sharingModule = getSharingModule();
        if (null != sharingModule) {
            sharingModule.stopWhiteBoard();
        }
    }

    @Override
    public void sendWhiteBoardData(String whiteboardData) throws RemoteException {
        SharingModule sharingModule = getSharingModule();
        if (null != sharingModule) {
            sharingModule.sendWhiteBoardData(whiteboardData);
        }
    }

    public ArrayList<EnterpriseContact> getEnterpriseGroupItems(String enterpriseId, String groupId) {
        // Public helper with no @Override; getEnterpriseGroupItemList reaches the business module
        // through it, and the module's ArrayList is returned unchanged.
        return getBusinessModule().queryEnterpriseContactGroupItems(enterpriseId, groupId);
    }

    @Override
    public String queryGroupDisplayNameByConfNumber(String confNumber) {
        return getBusinessModule().queryGroupDisplayNameByConfNumber(confNumber);
    }

    @Override
    public void handup(String meetingId) {
        getBusinessModule().handup(meetingId);
    }

    @Override
    public void endSpeech(String confId) {
        getBusinessModule().endSpeech(confId);
    }

    @Override
    public void handdown(String meetingId) {
        getBusinessModule().handdown(meetingId);
    }

    @Override
    public String getEnterpriseName() {
        return getBusinessModule().getEnterpriseName();
    }

    @Override
    public void checkRecordingPermission(String confNumber) {
        getBusinessModule().checkRecordingPermission(confNumber);
    }

    @Override
    public void checkRecordingStorage(String recordingUrl) {
        getBusinessModule().checkRecordingStorage(recordingUrl);
    }

    @Override
    public void enableWhiteBoard(int callId, boolean enable) throws RemoteException {
        // callId is not used; the sharing module gets only the flag.
        SharingModule sharingModule = getSharingModule();
        if (null != sharingModule) {
            sharingModule.enableWhiteBoard(enable);
        }
    }

    @Override
    public void queryLiveAudienceCount(String liveId) {
        getBusinessModule().queryLiveAudienceCount(liveId);
    }

    @Override
    public NewStatisticsInfo getStatisticsInfo() {
        return getCallModule().getStatisticsInfo();
    }

    /**
     * 匿名登陆
     */

    @Override
    public void anonymousLogin(LoginParams loginparams) throws RemoteException {
        // Uses the same field mapping as login, except that the device display name is the
        // caller's identity instead of Build.BRAND. The request goes to the business module's
        // anonymousLogin, which takes no session flag.
        com.jalrovik.net.bean.request.LoginParams params = new com.jalrovik.net.bean.request.LoginParams();
        params.setAccount(loginparams.getIndentity());
        params.setPassword(loginparams.getPassword());
        params.setDeviceSn(loginparams.getDeviceSn());
        params.setDeviceType(loginparams.getDeviceType());
        params.setDeviceDisplayName(loginparams.getIndentity());
        params.setCpu(loginparams.getCpuName());
        params.setCores(loginparams.getCpuCoreCount());
        params.setFreq(loginparams.getCpuFreq());
        params.setModel(Build.MODEL);
        getBusinessModule().anonymousLogin(params);
    }

    @Override
    public void anonymousLogout() throws RemoteException {
        getBusinessModule().anonymousLogout();
    }

    @Override
    public void anonymousRemoteLogout() throws RemoteException {
        getBusinessModule().anonymousRemoteLogout();
    }

    @Override
    public void anonymousStartPush() throws RemoteException {
        getBusinessModule().anonymousStartPush();
    }


    @Override
    public void bindEmail(BindEmailParam params) throws RemoteException {
        getBusinessModule().bindEmail(params);
    }

    @Override
    public void updateBindEmailStatus(String email, boolean status) throws RemoteException {
        getBusinessModule().updateBindEmailStatus(email, status);
    }

    /**
     * sip单个信息发送
     *
     * @param callId
     * @param uri
     * @param dtmf
     */
    @Override
    public void sendDtmf(int callId, String uri, String dtmf) throws RemoteException {
        getCallModule().sendDtmf(callId, uri, dtmf);
    }

    @Override
    public AllDepartments queryDepartmentData(int dataType, int height, boolean isEnterpriseRoles) throws RemoteException {
        return getBusinessModule().queryDepartmentData(dataType, height, isEnterpriseRoles);
    }

    @Override
    public List<DepartmentsMumber> getDepartmentsMumberList(String departmentId, int count, int offset) throws RemoteException {
        return getBusinessModule().getDepartmentsMumberList(departmentId, count, offset);
    }

    @Override
    public List<DepartmentsMumber> getDepartmentsMumberList(int count, int offset) throws RemoteException {
        // The overload without a department id uses the module's two-argument paging form; count
        // and offset pass through as given.
        return getBusinessModule().getDepartmentsMumberList(count, offset);
    }

    @Override
    public List<DepartmentsMumber> searchMembersByKeyword(String keyWord, int count, int offset) throws RemoteException {
        return getBusinessModule().searchMembersByKeyword(keyWord, count, offset);
    }

    @Override
    public AllDepartments searchDepartmentData(String key) throws RemoteException {
        return getBusinessModule().searchDepartmentData(key);
    }

    @Override
    public void updataContactData(int userId) throws RemoteException {
        getBusinessModule().updataContactData(userId);
    }

    @Override
    public void updateAllContactData() {
        getBusinessModule().updateAllContactData();
    }

    @Override
    public List<DepartmentsMumber> queryMembersByGroupId(String groupId) throws RemoteException {
        return getBusinessModule().queryMembersByGroupId(groupId);
    }

    @Override
    public List<DepartmentsMumber> queryMembersByMemberId(String memberId) throws RemoteException {
        return getBusinessModule().queryMembersByMemberId(memberId);
    }

    @Override
    public AllDepartments queryContactDpNameByDepartmentId() throws RemoteException {
        // Forwards to the business module's queryContactDpNameBYDepartMentId, whose name differs
        // only in case.
        return getBusinessModule().queryContactDpNameBYDepartMentId();
    }

    @Override
    public boolean isMyCMRNumber(String number) throws RemoteException {
        return getBusinessModule().isMyCMRNumber(number);
    }

    @Override
    public boolean isAcceptedNumber(String number) throws RemoteException {
        // Answers false for every number without asking any module.
        return false;
    }


}
