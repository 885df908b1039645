package com.jalrovik.net.manager;

import android.content.Context;

import com.jalrovik.net.api.ContactClient;
import com.jalrovik.net.api.FileClient;
import com.jalrovik.net.api.LogClient;
import com.jalrovik.net.api.LoginClient;
import com.jalrovik.net.api.MeetingRepository;
import com.jalrovik.net.api.UserRestClient;
import com.jalrovik.net.client.QueryParamInterceptor;

import io.reactivex.z;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.ae;
import okhttp3.w;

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

    public static String getHost() {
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
    private MeetingRepository deviceService;
    private UserRestClient conferenceService;
    private ContactClient recordService;
    private LogClient contactService;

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

    private List<w> createInterceptors() {
        return new ArrayList<>();
    }

    public void initServices(String securityKey) {
        // The key must be stored before the interceptors are built, because
        // buildSecurityInterceptors reads it from this static reference. All four clients then
        // share one interceptor list carrying that key.
        this.securityKey.set(securityKey);
        List<w> interceptors = buildSecurityInterceptors();
        deviceService = new MeetingRepository(this.context, interceptors);
        conferenceService = new UserRestClient(this.context, interceptors);
        recordService = new ContactClient(this.context, interceptors);
        contactService = new LogClient(this.context, interceptors);
    }

    /**
     * Rebuilds only the conference and record clients. The device and contact clients keep the
     * interceptor built in initServices, so they go on sending the earlier key until initServices
     * runs again. If initServices has never run, the device and contact fields stay null.
     */
    public void updateServices(String securityKey) {
        this.securityKey.set(securityKey);
        List<w> interceptors = buildSecurityInterceptors();
        conferenceService = new UserRestClient(this.context, interceptors);
        recordService = new ContactClient(this.context, interceptors);
    }

    // Adds the current security key as a query parameter to every request.
    private List<w> buildSecurityInterceptors() {
        // The map takes the key as read at this moment. Later changes through setSecurityKey do
        // not reach clients already built; only initServices or updateServices build new ones.
        // When no key has been set the map holds null, not the empty string that getSecurityKey
        // reports.
        List<w> interceptors = new ArrayList<>();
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

    public z<Object> deleteFile(String absUrl) {
        // File calls use the client built in init. Before init, fileService is null and every call
        // here throws a NullPointerException.
        return fileService.getByUrl(absUrl);
    }

    public z<ad> uploadFile(ab request) {
        return fileService.executeRequest(request);
    }

    public z<ae> downloadFile(String absUrl) {
        return fileService.downloadByUrl(absUrl);
    }

    public z<ad> getFileStream(String absUrl) {
        return fileService.getStreamByUrl(absUrl);
    }

    public z<Object> fetchFileRange(String absUrl, long conTimeout, long readTimeout, long writeTimeout) {
        return fileService.getByUrlWithTimeouts(absUrl, conTimeout, readTimeout, writeTimeout);
    }

    public z<Object> uploadFileBody(String absUrl, ac requestBean) {
        return fileService.postByUrl(absUrl, requestBean);
    }

    public z<ad> downloadFileBody(ab request) {
        return fileService.executeRequestAsBytes(request);
    }

    public z<Object> updateFileBody(String absUrl, ac request) {
        return fileService.deleteByUrl(absUrl, request);
    }

    public z<Object> replaceFileBody(String absUrl, ac request) {
        return fileService.putByUrl(absUrl, request);
    }


    public z<Object> createAuthBody(String absUrl, ac requestBean) {
        // The login client is built in init, so these calls work before any security key has been
        // set.
        return authService.encryptLogin(absUrl, requestBean);
    }

    public z<Object> authenticate(ac requestBean) {
        return authService.anonymousLogin(requestBean);
    }

    public z<Object> verifyAuthBody(String absUrl, ac requestBean) {
        return authService.postToUrl(absUrl, requestBean);
    }

    public z<Object> login(String safeTel, String password) {
        return authService.getVerificationCode(safeTel, password);
    }

    public z<Object> getDeviceInfo(String id) {
        // Device calls need initServices first; until then deviceService is null. This client is
        // not rebuilt by updateServices.
        return deviceService.getCloudMeetingMembers(id);
    }

    public z<Object> queryDeviceByKey(String deviceId, String key) {
        return deviceService.queryByKey(deviceId, key);
    }

    public z<Object> getIncomingCallUrl(String url) {
        return deviceService.getIncomingCallUrlInfo(url);
    }

    public z<Object> getDeviceById(long id) {
        return deviceService.getDeviceUiCustomization(id);
    }

    public z<Object> setDeviceField(String deviceId, String key) {
        return deviceService.getPlayLink(deviceId, key);
    }

    public z<Object> listDevices(String id) {
        return deviceService.getVodMeetingRoom(id);
    }

    public z<Object> bindDevice(String id, long deviceId) {
        return deviceService.removeVodFromMeetingRoom(id, deviceId);
    }

    public z<Object> getConferenceRange(long deviceId, long id, long offset) {
        return deviceService.generatePublicLink(deviceId, id, offset);
    }

    public z<Object> updateConferenceRange(long deviceId, long id, long offset) {
        return deviceService.revokePublicLink(deviceId, id, offset);
    }

    public z<Object> queryDevice(String roomId, String name) {
        return deviceService.login(roomId, name);
    }

    // Passes deviceId again as the last argument; conferenceId is not used.
    public z<Object> getConferenceByIds(long deviceId, long id, long conferenceId) {
        return deviceService.generatePublicLink(deviceId, id, deviceId);
    }

    public z<Object> removeConference(long id) {
        return deviceService.getFavorites(id);
    }

    public z<Object> startConference(long deviceId, ac requestBody) {
        return deviceService.addFavorites(deviceId, requestBody);
    }

    public z<Object> joinConference(long deviceId, long id, ac requestBody) {
        return deviceService.updateFavorite(deviceId, id, requestBody);
    }

    public z<Object> listConferenceRange(long id, long beginTime, long endTime) {
        return deviceService.deleteFavorite(id, beginTime, endTime);
    }

    public z<Object> searchConference(long beginTime, long endTime, String conferenceNumber) {
        return deviceService.updateCircleMember(beginTime, endTime, conferenceNumber);
    }

    public z<Object> getConferenceByName(long id, String roomNo) {
        return deviceService.uploadDeviceToken(id, roomNo);
    }

    public z<Object> bindConference(String roomUUID, long code, String reqMessage) {
        return deviceService.handUp(roomUUID, code, reqMessage);
    }

    public z<Object> updateConferenceBinding(String id, long conferenceId, String conferenceNumber) {
        return deviceService.handDown(id, conferenceId, conferenceNumber);
    }

    public z<Object> removeConferenceBinding(String id, long conferenceId, String conferenceNumber) {
        return deviceService.mute(id, conferenceId, conferenceNumber);
    }

    public z<Object> getConferenceByCode(String verificationCode) {
        return deviceService.getRecordingAuthorization(verificationCode);
    }

    public z<Object> getConferenceByToken(String token) {
        return deviceService.getChargeStorage(token);
    }

    public z<Object> getConferenceByOwner(String owner) {
        return deviceService.getLiveUserCount(owner);
    }

    public z<Object> updateConferenceOwner(String id, long code) {
        return deviceService.postToUrlWithId(id, code);
    }

    public z<Object> getConferencesByIds(String apiCode, long[] ids) {
        return deviceService.postToUrlWithIds(apiCode, ids);
    }

    public z<Object> getRecordRange(long conferenceId, long index) {
        return deviceService.getCloudMeetingRooms(conferenceId, index);
    }

    public z<Object> getRecordById(long id) {
        return deviceService.getMeetingRoomByUser(id);
    }

    public z<Object> removeRecord(long id) {
        return deviceService.getAlbumRecords(id);
    }

    public z<Object> startRecord(long id, String confMsg, long memberId) {
        return deviceService.deleteAlbumRecord(id, confMsg, memberId);
    }

    public z<Object> getRecordList() {
        return deviceService.getRecordList();
    }

    public z<Object> getContactList() {
        // Calls on conferenceService go to a client that updateServices rebuilds, so they carry
        // the latest key passed there or to initServices.
        return conferenceService.getServerConfig();
    }

    public z<Object> getContactById(long id) {
        return conferenceService.getUserConfig(id);
    }

    public z<Object> getContactByName(String key) {
        return conferenceService.getPushedActivity(key);
    }

    public z<Object> updateContactRange(long id, long serverId) {
        return conferenceService.deleteUserNemo(id, serverId);
    }

    public z<Object> updateContact(long id, ac requestBean) {
        return conferenceService.addOrBindNemoByCode(id, requestBean);
    }

    public z<Object> deleteContact(long id, ac requestBean) {
        return conferenceService.updateNemoDisplayName(id, requestBean);
    }

    public z<Object> addContact(String userNo, String userPassword, ac requestBean) {
        return conferenceService.submitNemoRequest(userNo, userPassword, requestBean);
    }

    public z<Object> modifyContact(String userNo, String userPassword, ac requestBean) {
        return conferenceService.updateNemoRequest(userNo, userPassword, requestBean);
    }

    public z<Object> removeContactByName(String userNo) {
        return conferenceService.getNemoByNumber(userNo);
    }

    public z<Object> searchContact(long id, long userId, String nemoId, ac requestBean) {
        return conferenceService.updateNemoMemberType(id, userId, nemoId, requestBean);
    }

    public z<Object> getContactByKey(long id, ac requestBean) {
        return conferenceService.updateNemoAvatar(id, requestBean);
    }

    public z<Object> clearContacts() {
        return conferenceService.getScheduledMeetings();
    }

    public z<Object> countContacts(long id, long serverId) {
        return conferenceService.deleteNemoMember(id, serverId);
    }

    public z<Object> batchContacts(ac requestBean) {
        return conferenceService.updateUserProfile(requestBean);
    }

    public z<Object> syncContact(long id, ac requestBean) {
        return conferenceService.updateNemoConfig(id, requestBean);
    }

    public z<ae> exportContact(long id, ac requestBean) {
        return conferenceService.uploadProfilePicture(id, requestBean);
    }

    public z<Object> mergeContacts(long id, long userId, ac requestBean) {
        return conferenceService.setNemoAdmin(id, userId, requestBean);
    }

    public z<Object> importContacts(long id, String userNo, long userId, ac requestBean) {
        return conferenceService.updateMemberAuthority(id, userNo, userId, requestBean);
    }

    public z<Object> getUserProfile() {
        return conferenceService.getUnboundNemoFavorites();
    }

    public z<Object> getMeetingRange(long id, long beginTime) {
        return conferenceService.deleteUnboundNemoFavorite(id, beginTime);
    }

    public z<Object> getMeetingById(long id, ac requestBean) {
        return conferenceService.logoutUser(id, requestBean);
    }

    public z<Object> getMeetingList() {
        return conferenceService.getOperationActivities();
    }

    public z<Object> getMeetingSummary() {
        return conferenceService.getSystemToUser();
    }

    public z<Object> getMeetingByCode(String confNo, ac requestBean) {
        return conferenceService.bindEmail(confNo, requestBean);
    }

    public z<ad> uploadMeetingFile(ab request) {
        // Goes through GeneralHttpManager rather than the clients held here. It does not depend on
        // init and gets no security-key parameter from this class.
        return GeneralHttpManager.getInstance().post(request);
    }

    public z<ad> uploadContactFile(ab request) {
        // Same path as uploadFile: the file client built in init, which has no security-key
        // interceptor from this class.
        return fileService.executeRequest(request);
    }

    public z<Object> sendCallUrl(long id, String contactName, int onlyId) {
        // recordService is also rebuilt by updateServices and carries the latest key given to it
        // or to initServices.
        return recordService.sendCallUrl(id, contactName, onlyId);
    }

    public z<Object> getCallStatus(long id) {
        return recordService.getFriendInvite(id);
    }

    public z<Object> createCall(long buddyId, String requestBuddyId, String secondAddress, String deviceType) {
        return recordService.bindDevice(buddyId, requestBuddyId, secondAddress, deviceType);
    }

    /**
     * Routed to the device client, not the record client. It therefore needs initServices, and it
     * keeps the key from that call even after updateServices.
     */
    public z<Object> getCallHistory(String id) {
        return deviceService.getLiveUserTotal(id);
    }

    public z<ae> getCallDetail(String callId) {
        return deviceService.getShareUrl(callId);
    }

    public z<Object> batchCall(long beginTime, String endTime, long[] pageSize) {
        return recordService.sendInvitation(beginTime, endTime, pageSize);
    }

    public z<Object> endCall(long offset) {
        return recordService.getBuddyList(offset);
    }

    public z<Object> setCallMode(long id, int contactName) {
        return recordService.getUserNemos(id, contactName);
    }

    public z<Object> findCall(String customToken, long beginTime) {
        return recordService.uploadBuffetContacts(customToken, beginTime);
    }

    public z<Object> queryCall(int id, int cid, String code) {
        return recordService.getEnterpriseVersionInc(id, cid, code);
    }

    public z<Object> getCallById(String callNo) {
        return recordService.getByUrl(callNo);
    }

    public z<ae> getCallFile(int id, String type) {
        return recordService.downloadContacts(id, type);
    }

    public z<retrofit2.l<ae>> uploadCallFile(int id, String code, File file) {
        return recordService.downloadContactsFile(id, code, file);
    }

    public z<Object> removeCall(String callNo) {
        return recordService.getEnterpriseRules(callNo);
    }

    public z<Object> getMemberById(long memberId) {
        return recordService.getFriendRequests(memberId);
    }

    public z<Object> getMemberRange(long id, long listType) {
        return recordService.deleteFriendContact(id, listType);
    }

    public z<Object> removeMember(long id) {
        return recordService.getNemoRequests(id);
    }

    public z<Object> getMemberList(long listType) {
        return recordService.getCircleOfNemo(listType);
    }

    public z<Object> getMemberByName(String name) {
        return recordService.queryUsers(name);
    }

    public z<Object> searchMember(String searchName) {
        return recordService.queryPresence(searchName);
    }

    public z<Object> updateMember(long id, ac requestBean) {
        return recordService.putCallHistory(id, requestBean);
    }

    public z<Object> getNotifyByKey(String bucketName, String uuidTime) {
        // contactService is built only in initServices. Its calls keep that key after
        // updateServices and throw a NullPointerException before initServices.
        return contactService.getVerificationCode(bucketName, uuidTime);
    }

    public z<Object> sendNotify(String bucketName, boolean forceDelete, String uuidTime) {
        return contactService.requestRegisterCode(bucketName, forceDelete, uuidTime);
    }

    public z<Object> sendNotifyAll(String bucketName, boolean forceDelete, String uuidTime) {
        return contactService.requestResetPassword(bucketName, forceDelete, uuidTime);
    }

    public z<Object> getNotifyList(String requestUuid) {
        return contactService.getShareConferenceInfo(requestUuid);
    }

    public z<Object> removeNotify(String confId) {
        return contactService.getDeviceTmpKey(confId);
    }

    public z<Object> getNotifyStatus(ac requestBody) {
        return contactService.reportEvent(requestBody);
    }

    public z<Object> updateNotifyStatus(ac requestBody) {
        return contactService.postNetworkTopology(requestBody);
    }

}
