/*
 * Declares, as one flat interface, everything a screen can ask of the background service: login
 * and account, calls and in-call media, contacts, circles and devices, stored videos and albums,
 * notices, badges and reports. Every method declares RemoteException, so every call site must
 * catch or declare it. Many methods return void, so whatever they fetch or change cannot come back
 * through the return value and has to reach the screen by some other path. Stub supplies only the
 * binder plumbing: its constructor registers the object under a descriptor, and asInterface finds
 * it again by that descriptor.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.RemoteException;

import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.rest.model.AiUserInfoResponse;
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
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.VideoStreamRequest;

import java.util.List;
import java.util.Map;

/**
 * The service's contract with the screens: NemoAppService returns ServiceStub, its Binder side,
 * from onBind. The service runs in the app's own process, so a client gets the stub itself back
 * from asInterface and every call is a direct one.
 */
public interface IServiceAIDL extends IInterface {
    /**
     * Returns a raw List: the element type is not declared, so each element needs an unchecked
     * cast at the call site, and a wrong guess fails only when that element is used.
     */
    List getEnterpriseGroupItemList(String enterpriseId, String groupId) throws RemoteException;

    /**
     * Hands the service a Messenger it can send to outside of any single call; unregisterClient
     * takes the same kind of argument to undo it.
     */
    void registerClient(Messenger clientMessenger) throws RemoteException;

    void unregisterClient(Messenger clientMessenger) throws RemoteException;

    LoginResponse getLoginResponse() throws RemoteException;

    UserProfile getLoginUser() throws RemoteException;

    UserDevice getLoginDevice() throws RemoteException;

    void notifyActivityProxy() throws RemoteException;

    /**
     * dropCall and the other per-call methods such as startRecording and muteVideo take the int
     * call id, while holdCall, resumeCall and upgradeCall take none, so those act on a call the
     * service picks itself.
     */
    void dropCall(int callId, String reason) throws RemoteException;

    void holdCall() throws RemoteException;

    /**
     * Nine parameters, four of them adjacent Strings (phone, callerNumber, localType, liveId);
     * swapping any two still compiles, so check the order against this declaration at every call.
     */
    void prepareCall(boolean delay, String remoteUri, PeerType type, CallMode callmode, String phone, String callerNumber, String localType, String liveId, List<String> calleeUriAlias) throws RemoteException;

    void resumeCall() throws RemoteException;

    void upgradeCall(CallMode mode) throws RemoteException;

    void sendAutoTestMessage(String message) throws RemoteException;

    /**
     * login, loginKeepSession and anonymousLogin all take the same LoginParams, so the method
     * chosen, not the argument, selects the kind of login.
     */
    void login(LoginParams loginparams) throws RemoteException;

    void loginKeepSession(LoginParams loginparams) throws RemoteException;

    void logout() throws RemoteException;

    void remoteHangUp() throws RemoteException;

    void hangUpResponse() throws RemoteException;

    void noticeEndMeeting() throws RemoteException;

    void sendPushNotificationToken(String token, long deviceId) throws RemoteException;

    void sendFeedback(String message) throws RemoteException;

    List<UserProfile> getContacts() throws RemoteException;

    void startRecording(int callId, String remoteUri, boolean isLocal) throws RemoteException;

    void stopRecording(int callId, String remoteUri) throws RemoteException;

    void addOther(int callId, String number, List<String> callOther) throws RemoteException;

    void cancelAddOther(int callId, List<String> callOther) throws RemoteException;

    /**
     * Values are typed Object, so each read needs a cast that is checked only at run time.
     */
    Map<String, Object> getStatistics() throws RemoteException;

    String getIpAddress() throws RemoteException;

    void enableLipSync(boolean enable) throws RemoteException;

    void enableDBA(boolean enable) throws RemoteException;

    boolean checkNeedLogin() throws RemoteException;

    LoginResponse getLastLoginUser() throws RemoteException;

    void sendActivationCode(String phoneNumber, String deviceSn, String channel) throws RemoteException;

    void register(RegisterParams params) throws RemoteException;

    void sign(SignParams signParams) throws RemoteException;

    void queryUser(String num) throws RemoteException;

    void queryContactOnline(String uri) throws RemoteException;

    void queryContactOnline(String uri, String label) throws RemoteException;

    List<UnitedMessage> getNewUnitedMsgs() throws RemoteException;

    List<UnitedMessage> getAllUnitedMsgs() throws RemoteException;

    void deleteAllNotifications() throws RemoteException;

    void syncFriendInvitation() throws RemoteException;

    void agreeFriendInvitation(long userId) throws RemoteException;

    /**
     * inviteFriend and addFriend take privacy rules as one NemoPrivacy, while requestOptPrivacy,
     * addNemoCircleMember, addNemoByNumber and agreeAddNemoReq take a CommunityRules array; the
     * two shapes are not interchangeable.
     */
    void inviteFriend(String identifier, long[] nemos, NemoPrivacy rules) throws RemoteException;

    /**
     * friendUserId is a long here but a String in agreeFriendReq, so an id taken for one call must
     * be converted before passing it to the other.
     */
    void addFriend(long friendUserId, String message, long[] nemoIds, NemoPrivacy rules) throws RemoteException;

    void requestOptPrivacy(long nemoId, String memberType, long memberId, CommunityRules[] rules) throws RemoteException;

    void removeFriend(long userId) throws RemoteException;

    void agreeFriendReq(String friendUserId, long[] nemoIds) throws RemoteException;

    void updateUnitedMsgsToHasRead() throws RemoteException;

    /**
     * bindDeviceByCode and bindDevice both take deviceId and deviceSn, but in different positions
     * (second and third versus first and second); bindDevice's two Strings, deviceSn and
     * deviceType, can be swapped without a compile error.
     */
    void bindDeviceByCode(String deviceCode, long deviceId, String deviceSn) throws RemoteException;

    void bindDevice(long deviceId, String deviceSn, String deviceType) throws RemoteException;

    boolean isInCall() throws RemoteException;

    void updateUserKickedOutPrompt(String prompt) throws RemoteException;

    UserProfile getContactById(long id) throws RemoteException;

    UserDevice getDeviceById(long nemoId) throws RemoteException;

    void getCopyLinkContent(String vcNumber) throws RemoteException;

    AiUserInfoResponse getFaceInfo(long faceId) throws RemoteException;

    List<AiUserInfoResponse> getMultiFaceInfo(long[] faceIds) throws RemoteException;

    void unBindDevice(long deviceId) throws RemoteException;

    void exitCircle(long deviceId) throws RemoteException;

    /**
     * The two booleans sit at opposite ends (answer first, replacePrevious last) around the id,
     * number, peer type and mode, so passing them in each other's place still compiles.
     */
    void answerCall(boolean answer, int callId, String callNumber, PeerType type, CallMode callOptions, boolean replacePrevious) throws RemoteException;

    List<UserDevice> getDevicesForDeviceList() throws RemoteException;

    List<WrappedDevice> getWrappedDevices() throws RemoteException;

    long countDevicesForDeviceList() throws RemoteException;

    Config getUserDeviceConfigById(long id) throws RemoteException;

    VodStorageSpace getMyStorageSpace() throws RemoteException;

    UserConfig getUserConfig() throws RemoteException;

    void syncUserConfig() throws RemoteException;

    void requestVideoStreams(List<VideoStreamRequest> requests) throws RemoteException;

    void muteVideo(int callId, boolean mute) throws RemoteException;

    void clickBuzzer(int callId, boolean isCall, String remoteUri, String callEventType, String content) throws RemoteException;

    List<UserDevice> getMyDevices() throws RemoteException;

    List<NemoCircle> getMyNemoCircles() throws RemoteException;

    void checkVerificationCode(String phone, String code) throws RemoteException;

    void changePassword(String oldPassword, String newPassword) throws RemoteException;

    void updateDisplayName(String displayName) throws RemoteException;

    void updateUserDeviceConfig(Config config) throws RemoteException;

    void clearNotifications() throws RemoteException;

    void uploadProfilePicture(byte[] bytes) throws RemoteException;

    void uploadNemoAvatar(long nemoId, byte[] bytes) throws RemoteException;

    void sendActivationCodeForResetPwd(String phoneNumber, String deviceSn, String channel) throws RemoteException;

    void changePasswordReset(String account, String verificationCode, String newPassword) throws RemoteException;

    String getVodUri(long fileId, String cryptoKey) throws RemoteException;

    List<VodFile> getVodFiles() throws RemoteException;

    VodFile getVodFileByFileId(long fileId) throws RemoteException;

    List<KeyNemoEvent> getKeyNemoEvents(long nemoId) throws RemoteException;

    boolean getPrivacyInDevice(long deviceId) throws RemoteException;

    void requestFavorities(long nemoId, long fileId, String displayName, boolean openToCircle) throws RemoteException;

    void markEventPlayed(long eventId) throws RemoteException;

    void muteAudio(int callId, boolean mute) throws RemoteException;

    CallSession getOngoingSession() throws RemoteException;

    boolean isPushActive() throws RemoteException;

    void changeCallMode(int callId, CallMode callMode) throws RemoteException;

    void setMicMute(boolean muted) throws RemoteException;

    void setMuteInput(boolean muted) throws RemoteException;

    void setSpeakerMute(boolean muted) throws RemoteException;

    /**
     * Returns a boolean, unlike setMicMute, which only takes the value to set; isMicMuted reads
     * the state without taking an argument.
     */
    boolean switchMicMute() throws RemoteException;

    boolean isSpeakerMuted() throws RemoteException;

    boolean isMicMuted() throws RemoteException;

    void switchSpeakerOnMode(boolean speakerOn) throws RemoteException;

    void resetAudio() throws RemoteException;

    boolean isSpeakerOn() throws RemoteException;

    boolean isAudioLoopback() throws RemoteException;

    List<NemoCircle> queryNemoCircle() throws RemoteException;

    long countNemoCircle() throws RemoteException;

    List<NemoCircle> getSortedNemoCircles() throws RemoteException;

    void updateNemoCircle(long nemoId, String nemoCircleData) throws RemoteException;

    /**
     * deleteRecordFile takes four longs in the order nemoId, favoriteId, fileId, operatorId, and
     * renameFavorite keeps the last three in that same order; a swap between any of them compiles
     * silently.
     */
    void deleteRecordFile(long nemoId, long favoriteId, long fileId, long operatorId) throws RemoteException;

    void renameFavorite(long favoriteId, long fileId, long operatorId, String displayName) throws RemoteException;

    void deleteHomelessVod(long fileId) throws RemoteException;

    void deleteCMRVod(String cmrId, long favoriteId, long fileId) throws RemoteException;

    void deleteUploadFile(long id) throws RemoteException;

    void deleteAlbumFile(long nemoId, String recordId, long operatorId) throws RemoteException;

    void addNemoCircleMember(long nemoId, long memberId, String type, CommunityRules[] rules) throws RemoteException;

    void deleteNemoCircleMember(long nemoId, long memberId, String type) throws RemoteException;

    NemoCircle queryNemoCircleById(long circleId) throws RemoteException;

    NemoCircle queryNemoCircleByDeviceId(long nemoId) throws RemoteException;

    boolean checkDataLoaded(int type) throws RemoteException;

    void requestLayoutInfo() throws RemoteException;

    void setLayoutForceTarget(int targetNumber) throws RemoteException;

    void setContentMode(boolean contentThumbNail) throws RemoteException;

    void farEndHardwareControl(int participantId, FECCCommand command, int angle) throws RemoteException;

    NetworkState getNetworkState() throws RemoteException;

    boolean isNetworkAvailable() throws RemoteException;

    String getAdvertUrl() throws RemoteException;

    void syncContacts() throws RemoteException;

    void prepareSocketProxy() throws RemoteException;

    void reloadSocketProxy() throws RemoteException;

    /**
     * genVodPublicUrl takes the file id before the favorite id, while removeVodPublicUrl takes the
     * favorite id first, so arguments carried between these two calls must be reordered.
     */
    void genVodPublicUrl(long vodFileId, long favoriteId, long operatorId) throws RemoteException;

    /**
     * The name comes before the id here, the reverse of uploadNemoAvatar's nemoId-first order.
     */
    void updateNemoName(String displayName, long nemoId) throws RemoteException;

    void takeVideoCellScreenShot(String participantId) throws RemoteException;

    void removeVodPublicUrl(long favoriteId, long vodFileId) throws RemoteException;

    void removeMetadata(long metadataId) throws RemoteException;

    boolean isMyDevice(long deviceId) throws RemoteException;

    void updateFavoriteName(long fileId, String displayName) throws RemoteException;

    boolean hasNemo() throws RemoteException;

    void fetchServerConfig(boolean isFromLoginActivity, boolean needInitBmp) throws RemoteException;

    void queryNemoByNumber(String number, boolean isFromDail) throws RemoteException;

    void getCallUrlInfo(String number, String tag) throws RemoteException;

    void incomingCallUrlInfo(String remoteUrl, String tag) throws RemoteException;

    /**
     * requesterId is the first argument here but the third in agreeAddNemoReq, where nemoNumber
     * and requestType move to the front.
     */
    void addNemoByNumber(long requesterId, String message, String nemoNumber, String requestType, CommunityRules[] rules) throws RemoteException;

    void agreeAddNemoReq(String nemoNumber, String requestType, long requesterId, CommunityRules[] rules) throws RemoteException;

    void addOrBindNemoByCode(String code, long deviceId, String mobileSn, boolean isCheckVNemo) throws RemoteException;

    /**
     * checkConferencePwd and checkNemoPwd share number, password and tag in the same relative
     * order; only the first adds the isConference flag before tag.
     */
    void checkConferencePwd(String number, String password, boolean isConference, String tag) throws RemoteException;

    void checkNemoPwd(String number, String password, String tag) throws RemoteException;

    void deleteNotification(String id) throws RemoteException;

    void updateNotificationToHasFinished(Notification notification) throws RemoteException;

    boolean moveLoginInfo() throws RemoteException;

    void getTmpKey() throws RemoteException;

    List<ShareModel> queryShares(long nemoId) throws RemoteException;

    List<VodFile> queryHomelessVod() throws RemoteException;

    List<VodFile> queryCMRVods() throws RemoteException;

    /**
     * uploadImages takes an int array of ids while uploadOneImage takes a path String, and the
     * first long is named deviceId in one and nemoId in the other.
     */
    void uploadImages(long deviceId, int[] ids) throws RemoteException;

    void uploadOneImage(long nemoId, String path) throws RemoteException;

    void reUploadAlbumPicture(long uploadId) throws RemoteException;

    String getLatestThumbnailUrl(long nemoId) throws RemoteException;

    long countUnreadShare(long nemoId) throws RemoteException;

    long countUnreadHomeless() throws RemoteException;

    void updateShare2HasRead(long nemoId) throws RemoteException;

    void updateCMRVod2HasRead() throws RemoteException;

    void updateHomeless2HasRead() throws RemoteException;

    Promotion getLatestPromotion() throws RemoteException;

    void updatePromotion2HasRead() throws RemoteException;

    void sendSaveNetModeProvision(boolean isSaveNetModeOpen) throws RemoteException;

    /**
     * ip, account and pwd are all Strings with port the only int among them, so ip and account can
     * be swapped without a compile error.
     */
    void sendSocketFiveValidate(String ip, int port, String account, String pwd) throws RemoteException;

    int getDeskTopBadgeCount() throws RemoteException;

    void updateDeskTopBadge() throws RemoteException;

    KeyNemoEvent queryKeyEventById(long id) throws RemoteException;

    void reportPromotion(String type, String msgId) throws RemoteException;

    LayerOperation queryLayerOperation() throws RemoteException;

    void updateLayerOperation2HasRead() throws RemoteException;

    void reportShareEvent(String shareType, String shareUrl) throws RemoteException;

    void reportOperationActivity(String biztype, String type, String msgId) throws RemoteException;

    void getPushAdvertUrl(String urlId) throws RemoteException;

    WelcomeOperation queryWelcomeOperation() throws RemoteException;

    void updateWelcomeOperation(WelcomeOperation welcomeOperation) throws RemoteException;

    VodFile queryLatestHomelessVod() throws RemoteException;

    VodFile queryLatestCMRVod() throws RemoteException;

    void clientHasNewVersion() throws RemoteException;

    long countUnreadFamilyAlbum() throws RemoteException;

    long countUnreadCMRVods() throws RemoteException;

    void reportUpgradeEvent(String upgradeType) throws RemoteException;

    void reportVerificationCode(String biztype, String promotedway, String action, String phonenumber) throws RemoteException;

    void reportAppStatus(String status) throws RemoteException;

    List<CallRecord> getCallRecord() throws RemoteException;

    void updateCallRecordHasRead() throws RemoteException;

    CallRecord getCallRecordByNumber(String number) throws RemoteException;

    CallRecord getCallRecordByRemoteUri(String remoteUri) throws RemoteException;

    void saveCallRecord(CallRecord record) throws RemoteException;

    boolean hasUnreadNemoNettoolAdvice(long nemoId) throws RemoteException;

    void updateNemoNettoolAdvice2HasRead(long nemoId) throws RemoteException;

    NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId) throws RemoteException;

    void updateNewfeature() throws RemoteException;

    /**
     * The same avatars keyed two ways; the second map's keys are Long, so a lookup with an int,
     * for example get(5), boxes to Integer and finds nothing, while get(5L) matches.
     */
    Map<String, String> queryNemoAvatarsByNemoNumber() throws RemoteException;

    Map<Long, String> queryNemoAvatarsByNemoId() throws RemoteException;

    boolean isAdminOrIsPrivacyOnlyOneNemo() throws RemoteException;

    void saveDump() throws RemoteException;

    void broadcastLocation() throws RemoteException;

    void requestCmrShareUrl(String cmrId, String cmrNumber) throws RemoteException;

    void reportCmrShare(String cmrId, String status) throws RemoteException;

    List<EnterpriseContact> queryEnterpriseContact() throws RemoteException;

    List<EnterpriseContact> queryEnterpriseContactExcludingGroups() throws RemoteException;

    boolean hasEnterpriseContact() throws RemoteException;

    void syncEnterpriseContact() throws RemoteException;

    CloudMeetingRoom getCmr() throws RemoteException;

    void changeManager(long nemoId, long userId) throws RemoteException;

    void queryUserCmr(long userId) throws RemoteException;

    void contentStart(int callId) throws RemoteException;

    /**
     * dualStreamStart and dualStreamStop take three ints in the order callId, mediaType,
     * streamType; the compiler cannot catch a swap, so callers must follow this order.
     */
    void dualStreamStart(int callId, int mediaType, int streamType) throws RemoteException;

    void dualStreamStop(int callId, int mediaType, int streamType) throws RemoteException;

    void sendCustomLayout(String layoutString) throws RemoteException;

    void requestRoster() throws RemoteException;

    void setDualStreamSupport(boolean isSupport) throws RemoteException;

    void contentStop(int callId) throws RemoteException;

    void saveXiaoyuLiveState() throws RemoteException;

    void startWhiteboard(int callId) throws RemoteException;

    void stopWhiteboard(int callId) throws RemoteException;

    void sendWhiteBoardData(String whiteboardData) throws RemoteException;

    String queryGroupDisplayNameByConfNumber(String confNumber) throws RemoteException;

    void handup(String meetingId) throws RemoteException;

    void endSpeech(String confId) throws RemoteException;

    void handdown(String meetingId) throws RemoteException;

    String getEnterpriseName() throws RemoteException;

    void checkRecordingPermission(String confNumber) throws RemoteException;

    void checkRecordingStorage(String recordingUrl) throws RemoteException;

    void enableWhiteBoard(int callId, boolean enable) throws RemoteException;

    void queryLiveAudienceCount(String liveId) throws RemoteException;

    NewStatisticsInfo getStatisticsInfo() throws RemoteException;

    void anonymousLogin(LoginParams loginparams) throws RemoteException;

    void anonymousLogout() throws RemoteException;

    void anonymousRemoteLogout() throws RemoteException;

    void anonymousStartPush() throws RemoteException;

    void bindEmail(BindEmailParam params) throws RemoteException;

    void updateBindEmailStatus(String email, boolean status) throws RemoteException;

    void sendDtmf(int callId, String uri, String dtmf) throws RemoteException;

    /**
     * Two ints in a row, dataType then height, come before the boolean; swapping the ints
     * compiles.
     */
    AllDepartments queryDepartmentData(int dataType, int height, boolean isEnterpriseRoles) throws RemoteException;

    /**
     * count comes before offset, both int, so a swapped pair still compiles; the shorter overload
     * drops only the department id, and searchMembersByKeyword follows the same count-then-offset
     * order.
     */
    List<DepartmentsMumber> getDepartmentsMumberList(String departmentId, int count, int offset) throws RemoteException;

    List<DepartmentsMumber> getDepartmentsMumberList(int count, int offset) throws RemoteException;

    List<DepartmentsMumber> searchMembersByKeyword(String keyWord, int count, int offset) throws RemoteException;

    AllDepartments searchDepartmentData(String key) throws RemoteException;

    /**
     * Takes the user id as an int, unlike the long user ids in removeFriend and changeManager, so
     * a long id must be narrowed to call it.
     */
    void updataContactData(int userId) throws RemoteException;

    void updateAllContactData() throws RemoteException;

    List<DepartmentsMumber> queryMembersByGroupId(String groupId) throws RemoteException;

    List<DepartmentsMumber> queryMembersByMemberId(String memberId) throws RemoteException;

    AllDepartments queryContactDpNameByDepartmentId() throws RemoteException;

    boolean isMyCMRNumber(String number) throws RemoteException;

    boolean isAcceptedNumber(String number) throws RemoteException;

    /**
     * Abstract: it implements IServiceAIDL without supplying its methods, so a concrete subclass
     * must provide every one of them, while Stub adds only the binder registration and lookup.
     */
    abstract class Stub extends Binder implements IServiceAIDL {
        /**
         * The one key shared by attachInterface in the constructor and queryLocalInterface in
         * asInterface; both read this constant, so registration and lookup stay in step.
         */
        private static final String DESCRIPTOR = "app.service.IServiceAIDL";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself; without this call asInterface would get null back even for a real
            // stub.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service's stub behind the binder that onServiceConnected hands over, or null
         * when the binder is null or not the service's.
         */
        public static IServiceAIDL asInterface(IBinder obj) {
            // Guards the lookup below, which needs a real binder to call on.
            if (obj == null) {
                return null;
            }
            // Yields an object only for a binder in this process attached under this descriptor; a
            // binder from another process, or one attached under a different descriptor, gives
            // null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test turns both null and any local interface of another type into
            // null, so the cast never throws.
            return iin instanceof IServiceAIDL ? (IServiceAIDL) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so a service can return the stub from onBind directly
            // and asInterface later finds it by descriptor.
            return this;
        }
    }
}
