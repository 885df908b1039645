package com.jalrovik.net.manager;

import android.content.Context;

import com.jalrovik.net.api.ContactClient;
import com.jalrovik.net.api.FileClient;
import com.jalrovik.net.api.LogClient;
import com.jalrovik.net.api.LoginClient;
import com.jalrovik.net.api.MeetingRepository;
import com.jalrovik.net.api.UserRestClient;
import com.jalrovik.net.client.QueryParamInterceptor;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RestManager {

    private static final String TAG = "RestManager";
    private static final String PRIVATE_CLOUD = "privatecloud";

    private static String host;
    private static boolean debug;
    private static boolean privateCloud;
    public static boolean isPrivateCloud() {
        return privateCloud;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getCustomizedKey() {
        return host;
    }


    /**
     * Each value is replaced exactly as given. Nothing here checks newHost for null or empty.
     */
    public static void configure(boolean newPrivateCloud, String newHost, boolean newDebug) {
        privateCloud = newPrivateCloud;
        host = newHost;
        debug = newDebug;
    }



    // Lazily initialised singleton holder.
    private static class InstanceHolder {
        private static final RestManager INSTANCE = new RestManager();
    }

    public static RestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Static, so every RestManager and the static getSecurityKey share this one key. The instance
     * methods reach the same reference through this.
     */
    private static AtomicReference<String> securityKey = new AtomicReference<>();

    private Context context;
    private FileClient fileService;
    private LoginClient authService;
    private MeetingRepository meetingService;
    private UserRestClient userService;
    private ContactClient contactService;
    private LogClient logService;

    private RestManager() {
    }

    public void init(Context context) {
        // Keeps the application context so the process-wide singleton holds no shorter-lived
        // context. Only the file and login clients are built here, and neither gets a security-key
        // interceptor. The other four clients stay null until initServices.
        this.context = context.getApplicationContext();
        fileService = new FileClient(this.context);
        authService = new LoginClient(this.context);
    }

    private List<Interceptor> createInterceptors() {
        return new ArrayList<>();
    }

    public void initServices(String securityKey) {
        // The key must be stored before the interceptors are built, because
        // buildSecurityInterceptors reads it from this static reference. All four clients then
        // share one interceptor list carrying that key.
        this.securityKey.set(securityKey);
        List<Interceptor> interceptors = buildSecurityInterceptors();
        meetingService = new MeetingRepository(this.context, interceptors);
        userService = new UserRestClient(this.context, interceptors);
        contactService = new ContactClient(this.context, interceptors);
        logService = new LogClient(this.context, interceptors);
    }

    /**
     * Rebuilds only the user and contact clients. The meeting and log clients keep the
     * interceptor built in initServices, so they go on sending the earlier key until initServices
     * runs again. If initServices has never run, the meeting and log fields stay null.
     */
    public void updateServices(String securityKey) {
        this.securityKey.set(securityKey);
        List<Interceptor> interceptors = buildSecurityInterceptors();
        userService = new UserRestClient(this.context, interceptors);
        contactService = new ContactClient(this.context, interceptors);
    }

    // Adds the current security key as a query parameter to every request.
    private List<Interceptor> buildSecurityInterceptors() {
        // The map takes the key as read at this moment. Later changes through setSecurityKey do
        // not reach clients already built; only initServices or updateServices build new ones.
        // When no key has been set the map holds null, not the empty string that getSecurityKey
        // reports.
        List<Interceptor> interceptors = new ArrayList<>();
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("securityKey", this.securityKey.get());
        interceptors.add(new QueryParamInterceptor(queryParams));
        return interceptors;
    }

    private void checkInitialized() {
        // Thrown when init(Context) has not run, since every client is built from the stored
        // context.
        if (context == null) {
            throw new RuntimeException("请先调用RestManager.getInstance().init(Context)进行初始化配置!");
        }
    }

    /**
     * Returns the empty string rather than null when no key has been set.
     */
    public static String getSecurityKey() {
        return securityKey.get() == null ? "" : securityKey.get();
    }

    /**
     * Only stores the key. Clients already built keep the key they were created with, and
     * initServices and updateServices overwrite this value with their own argument.
     */
    public static void setSecurityKey(String newSecurityKey) {
        securityKey.set(newSecurityKey);
    }

    public Observable<Object> deleteFile(String absUrl) {
        // File calls use the client built in init. Before init, fileService is null and every call
        // here throws a NullPointerException.
        return fileService.getByUrl(absUrl);
    }

    public Observable<Response> uploadFile(Request request) {
        return fileService.executeRequest(request);
    }

    public Observable<ResponseBody> downloadFile(String absUrl) {
        return fileService.downloadByUrl(absUrl);
    }

    public Observable<Response> getFileStream(String absUrl) {
        return fileService.getStreamByUrl(absUrl);
    }

    public Observable<Object> fetchFileRange(String absUrl, long conTimeout, long readTimeout, long writeTimeout) {
        return fileService.getByUrlWithTimeouts(absUrl, conTimeout, readTimeout, writeTimeout);
    }

    public Observable<Object> uploadFileBody(String absUrl, RequestBody requestBean) {
        return fileService.postByUrl(absUrl, requestBean);
    }

    public Observable<Response> downloadFileBody(Request request) {
        return fileService.executeRequestAsBytes(request);
    }

    public Observable<Object> updateFileBody(String absUrl, RequestBody request) {
        return fileService.deleteByUrl(absUrl, request);
    }

    public Observable<Object> replaceFileBody(String absUrl, RequestBody request) {
        return fileService.putByUrl(absUrl, request);
    }


    public Observable<Object> createAuthBody(String absUrl, RequestBody requestBean) {
        // The login client is built in init, so these calls work before any security key has been
        // set.
        return authService.encryptLogin(absUrl, requestBean);
    }

    public Observable<Object> authenticate(RequestBody requestBean) {
        return authService.anonymousLogin(requestBean);
    }

    public Observable<Object> verifyAuthBody(String absUrl, RequestBody requestBean) {
        return authService.postToUrl(absUrl, requestBean);
    }

    public Observable<Object> verifyAccount(String safeTel, String password) {
        return authService.getVerificationCode(safeTel, password);
    }

    public Observable<Object> getDeviceInfo(String id) {
        // Meeting calls need initServices first; until then meetingService is null. This client is
        // not rebuilt by updateServices.
        return meetingService.getCloudMeetingMembers(id);
    }

    public Observable<Object> updateDevice(String deviceId, String key) {
        return meetingService.getNemoPhoneCallUrl(deviceId, key);
    }

    public Observable<Object> removeDevice(String url) {
        return meetingService.getIncomingCallUrlInfo(url);
    }

    public Observable<Object> getDeviceById(long id) {
        return meetingService.getDeviceUiCustomization(id);
    }

    public Observable<Object> setDeviceField(String deviceId, String key) {
        return meetingService.getPlayLink(deviceId, key);
    }

    public Observable<Object> listDevices(String id) {
        return meetingService.getVodMeetingRoom(id);
    }

    public Observable<Object> bindDevice(String id, long deviceId) {
        return meetingService.removeVodFromMeetingRoom(id, deviceId);
    }

    public Observable<Object> getConferenceRange(long deviceId, long id, long offset) {
        return meetingService.generatePublicLink(deviceId, id, offset);
    }

    public Observable<Object> updateConferenceRange(long deviceId, long id, long offset) {
        return meetingService.revokePublicLink(deviceId, id, offset);
    }

    public Observable<Object> queryDevice(String roomId, String name) {
        return meetingService.validateCloudMeeting(roomId, name);
    }

    // Passes conferenceId as the last argument.
    public Observable<Object> getConferenceByIds(long deviceId, long id, long conferenceId) {
        return meetingService.generatePublicLink(deviceId, id, conferenceId);
    }

    public Observable<Object> removeConference(long id) {
        return meetingService.getFavorites(id);
    }

    public Observable<Object> addFavoriteFile(long deviceId, RequestBody requestBody) {
        return meetingService.addFavorites(deviceId, requestBody);
    }

    public Observable<Object> joinConference(long deviceId, long id, RequestBody requestBody) {
        return meetingService.updateFavorite(deviceId, id, requestBody);
    }

    public Observable<Object> listConferenceRange(long id, long beginTime, long endTime) {
        return meetingService.deleteFavorite(id, beginTime, endTime);
    }

    public Observable<Object> searchConference(long beginTime, long endTime, String conferenceNumber) {
        return meetingService.updateCircleMember(beginTime, endTime, conferenceNumber);
    }

    public Observable<Object> getConferenceByName(long id, String roomNo) {
        return meetingService.uploadDeviceToken(id, roomNo);
    }

    public Observable<Object> bindConference(String roomUUID, long code, String reqMessage) {
        return meetingService.handUp(roomUUID, code, reqMessage);
    }

    public Observable<Object> updateConferenceBinding(String id, long conferenceId, String conferenceNumber) {
        return meetingService.handDown(id, conferenceId, conferenceNumber);
    }

    public Observable<Object> removeConferenceBinding(String id, long conferenceId, String conferenceNumber) {
        return meetingService.mute(id, conferenceId, conferenceNumber);
    }

    public Observable<Object> getConferenceByCode(String verificationCode) {
        return meetingService.getRecordingAuthorization(verificationCode);
    }

    public Observable<Object> getConferenceByToken(String token) {
        return meetingService.getChargeStorage(token);
    }

    public Observable<Object> getConferenceByOwner(String owner) {
        return meetingService.getLiveUserCount(owner);
    }

    public Observable<Object> updateConferenceOwner(String id, long code) {
        return meetingService.postToUrlWithId(id, code);
    }

    public Observable<Object> getConferencesByIds(String apiCode, long[] ids) {
        return meetingService.postToUrlWithIds(apiCode, ids);
    }

    public Observable<Object> getRecordRange(long conferenceId, long index) {
        return meetingService.getCloudMeetingRooms(conferenceId, index);
    }

    public Observable<Object> getRecordById(long id) {
        return meetingService.getMeetingRoomByUser(id);
    }

    public Observable<Object> removeRecord(long id) {
        return meetingService.getAlbumRecords(id);
    }

    public Observable<Object> startRecord(long id, String confMsg, long memberId) {
        return meetingService.deleteAlbumRecord(id, confMsg, memberId);
    }

    public Observable<Object> getRecordList() {
        return meetingService.getRecordList();
    }

    public Observable<Object> getContactList() {
        // Calls on userService go to a client that updateServices rebuilds, so they carry
        // the latest key passed there or to initServices.
        return userService.getServerConfig();
    }

    public Observable<Object> getUserConfig(long id) {
        return userService.getUserConfig(id);
    }

    public Observable<Object> getAdvertUrl(String key) {
        return userService.getPushedActivity(key);
    }

    public Observable<Object> unbindDevice(long id, long serverId) {
        return userService.deleteUserNemo(id, serverId);
    }

    public Observable<Object> addOrBindDeviceByCode(long id, RequestBody requestBean) {
        return userService.addOrBindNemoByCode(id, requestBean);
    }

    public Observable<Object> updateNemoName(long id, RequestBody requestBean) {
        return userService.updateNemoDisplayName(id, requestBean);
    }

    public Observable<Object> addNemoByNumber(String userNo, String userPassword, RequestBody requestBean) {
        return userService.submitNemoRequest(userNo, userPassword, requestBean);
    }

    public Observable<Object> agreeAddNemoRequest(String userNo, String userPassword, RequestBody requestBean) {
        return userService.updateNemoRequest(userNo, userPassword, requestBean);
    }

    public Observable<Object> queryNemoByNumber(String userNo) {
        return userService.getNemoByNumber(userNo);
    }

    public Observable<Object> addNemoCircleMember(long id, long userId, String nemoId, RequestBody requestBean) {
        return userService.updateNemoMemberType(id, userId, nemoId, requestBean);
    }

    public Observable<Object> uploadNemoAvatar(long id, RequestBody requestBean) {
        return userService.updateNemoAvatar(id, requestBean);
    }

    public Observable<Object> clearContacts() {
        return userService.getScheduledMeetings();
    }

    public Observable<Object> exitCircle(long id, long serverId) {
        return userService.deleteNemoMember(id, serverId);
    }

    public Observable<Object> updateUserFields(RequestBody requestBean) {
        return userService.updateUserProfile(requestBean);
    }

    public Observable<Object> updateUserDeviceConfig(long id, RequestBody requestBean) {
        return userService.updateNemoConfig(id, requestBean);
    }

    public Observable<ResponseBody> uploadProfilePicture(long id, RequestBody requestBean) {
        return userService.uploadProfilePicture(id, requestBean);
    }

    public Observable<Object> changeManager(long id, long userId, RequestBody requestBean) {
        return userService.setNemoAdmin(id, userId, requestBean);
    }

    public Observable<Object> requestOptPrivacy(long id, String userNo, long userId, RequestBody requestBean) {
        return userService.updateMemberAuthority(id, userNo, userId, requestBean);
    }

    public Observable<Object> syncHomelessVod() {
        return userService.getUnboundNemoFavorites();
    }

    public Observable<Object> deleteHomelessVod(long id, long beginTime) {
        return userService.deleteUnboundNemoFavorite(id, beginTime);
    }

    public Observable<Object> getMeetingById(long id, RequestBody requestBean) {
        return userService.logoutUser(id, requestBean);
    }

    public Observable<Object> syncOperationActivity() {
        return userService.getOperationActivities();
    }

    public Observable<Object> getBsPromotion() {
        return userService.getSystemToUser();
    }

    public Observable<Object> bindEmail(String confNo, RequestBody requestBean) {
        return userService.bindEmail(confNo, requestBean);
    }

    public Observable<Response> uploadMeetingFile(Request request) {
        // Goes through GeneralHttpManager rather than the clients held here. It does not depend on
        // init and gets no security-key parameter from this class.
        return GeneralHttpManager.getInstance().post(request);
    }

    public Observable<Response> executeRequest(Request request) {
        // Same path as uploadFile: the file client built in init, which has no security-key
        // interceptor from this class.
        return fileService.executeRequest(request);
    }

    public Observable<Object> sendCallUrl(long id, String contactName, int onlyId) {
        // contactService is also rebuilt by updateServices and carries the latest key given to it
        // or to initServices.
        return contactService.sendCallUrl(id, contactName, onlyId);
    }

    public Observable<Object> getCallStatus(long id) {
        return contactService.getFriendInvite(id);
    }

    public Observable<Object> createCall(long buddyId, String requestBuddyId, String secondAddress, String deviceType) {
        return contactService.bindDevice(buddyId, requestBuddyId, secondAddress, deviceType);
    }

    /**
     * Routed to the meeting client, not the contact client. It therefore needs initServices, and it
     * keeps the key from that call even after updateServices.
     */
    public Observable<Object> getCallHistory(String id) {
        return meetingService.getLiveUserTotal(id);
    }

    public Observable<ResponseBody> getCallDetail(String callId) {
        return meetingService.getShareUrl(callId);
    }

    public Observable<Object> batchCall(long beginTime, String endTime, long[] pageSize) {
        return contactService.sendInvitation(beginTime, endTime, pageSize);
    }

    public Observable<Object> endCall(long offset) {
        return contactService.getBuddyList(offset);
    }

    public Observable<Object> setCallMode(long id, int contactName) {
        return contactService.getUserNemos(id, contactName);
    }

    public Observable<Object> findCall(String customToken, long beginTime) {
        return contactService.uploadBuffetContacts(customToken, beginTime);
    }

    public Observable<Object> queryCall(int id, int cid, String code) {
        return contactService.getEnterpriseVersionInc(id, cid, code);
    }

    public Observable<Object> getCallById(String callNo) {
        return contactService.getByUrl(callNo);
    }

    public Observable<ResponseBody> getCallFile(int id, String type) {
        return contactService.downloadContacts(id, type);
    }

    public Observable<retrofit2.Response<ResponseBody>> getEnterpriseContacts(int id, String code, File file) {
        return contactService.downloadContactsFile(id, code, file);
    }

    public Observable<Object> removeCall(String callNo) {
        return contactService.getEnterpriseRules(callNo);
    }

    public Observable<Object> getMemberById(long memberId) {
        return contactService.getFriendRequests(memberId);
    }

    public Observable<Object> getMemberRange(long id, long listType) {
        return contactService.deleteFriendContact(id, listType);
    }

    public Observable<Object> removeMember(long id) {
        return contactService.getNemoRequests(id);
    }

    public Observable<Object> getMemberList(long listType) {
        return contactService.getCircleOfNemo(listType);
    }

    public Observable<Object> getMemberByName(String name) {
        return contactService.queryUsers(name);
    }

    public Observable<Object> searchMember(String searchName) {
        return contactService.queryPresence(searchName);
    }

    public Observable<Object> updateMember(long id, RequestBody requestBean) {
        return contactService.putCallHistory(id, requestBean);
    }

    public Observable<Object> getNotifyByKey(String bucketName, String uuidTime) {
        // logService is built only in initServices. Its calls keep that key after
        // updateServices and throw a NullPointerException before initServices.
        return logService.getVerificationCode(bucketName, uuidTime);
    }

    public Observable<Object> sendNotify(String bucketName, boolean forceDelete, String uuidTime) {
        return logService.requestRegisterCode(bucketName, forceDelete, uuidTime);
    }

    public Observable<Object> sendNotifyAll(String bucketName, boolean forceDelete, String uuidTime) {
        return logService.requestResetPassword(bucketName, forceDelete, uuidTime);
    }

    public Observable<Object> getNotifyList(String requestUuid) {
        return logService.getShareConferenceInfo(requestUuid);
    }

    public Observable<Object> removeNotify(String confId) {
        return logService.getDeviceTmpKey(confId);
    }

    public Observable<Object> getNotifyStatus(RequestBody requestBody) {
        return logService.reportEvent(requestBody);
    }

    public Observable<Object> updateNotifyStatus(RequestBody requestBody) {
        return logService.postNetworkTopology(requestBody);
    }

}
