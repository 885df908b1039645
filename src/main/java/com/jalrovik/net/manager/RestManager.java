/*
 * Gives the app one shared entry point for its REST calls: a lazily created singleton that holds
 * several API clients, with most public methods passing their arguments straight to one of them.
 * Static settings from configure and a static security key sit beside the instance. init must run
 * first to keep the application context and build the file and login clients. initServices then
 * stores the key and builds the meeting, user, contact and log clients with an interceptor
 * carrying that key. updateServices later rebuilds only the user and contact clients with a new
 * key.
 */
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

    /**
     * Process-wide settings written only by configure. They stay null or false until configure
     * runs, and init does not touch them.
     */
    private static String host;
    private static boolean debug;
    private static boolean privateCloud;
    public static boolean isPrivateCloud() {
        return privateCloud;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Returns the host passed to configure, under the name customized key; it is null before
     * configure runs.
     */
    public static String getCustomizedKey() {
        return host;
    }


    /**
     * Static, so it can run before or after getInstance and init; each call overwrites all three
     * settings together.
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

    /**
     * The JVM initialises InstanceHolder on the first call here, so the instance is created once
     * without explicit locking.
     */
    public static RestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Static, so one key is shared by every caller in the process. initServices, updateServices
     * and setSecurityKey write it, and buildSecurityInterceptors reads it; it is null until one of
     * them runs.
     */
    private static AtomicReference<String> securityKey = new AtomicReference<>();

    /**
     * Application context from init; null until then, which is the state checkInitialized tests
     * for.
     */
    private Context context;
    /**
     * fileService and authService are built in init. The other four clients stay null until
     * initServices, and only userService and contactService are replaced by updateServices.
     */
    private FileClient fileService;
    private LoginClient authService;
    private MeetingRepository meetingService;
    private UserRestClient userService;
    private ContactClient contactService;
    private LogClient logService;

    private RestManager() {
    }

    /**
     * Keeps the application context so this process-long singleton does not hold on to an
     * Activity. The two clients built here get no interceptor list from this class, so their
     * requests carry no key parameter added here. A null argument throws a NullPointerException at
     * the first line.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        fileService = new FileClient(this.context);
        authService = new LoginClient(this.context);
    }

    private List<Interceptor> createInterceptors() {
        return new ArrayList<>();
    }

    /**
     * Writes the static key first because buildSecurityInterceptors reads it from there rather
     * than taking a parameter. One list, holding one interceptor, is handed to all four clients.
     * init must have run first, or the clients receive a null context.
     */
    public void initServices(String securityKey) {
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
        // Also updates the static key, so getSecurityKey returns the new value even while the
        // meeting and log clients still send the old one.
        this.securityKey.set(securityKey);
        List<Interceptor> interceptors = buildSecurityInterceptors();
        userService = new UserRestClient(this.context, interceptors);
        contactService = new ContactClient(this.context, interceptors);
    }

    // Adds the current security key as a query parameter to every request.
    private List<Interceptor> buildSecurityInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        Map<String, String> queryParams = new HashMap<>();
        // The key is read once and its current string is stored in a new map. A later key change
        // therefore never alters interceptors already built, and a null key is stored as a null
        // value.
        queryParams.put("securityKey", this.securityKey.get());
        interceptors.add(new QueryParamInterceptor(queryParams));
        return interceptors;
    }

    /**
     * Throws when init has not stored a context; the message tells the caller to run
     * RestManager.getInstance().init(Context) first.
     */
    private void checkInitialized() {
        if (context == null) {
            throw new RuntimeException("请先调用RestManager.getInstance().init(Context)进行初始化配置!");
        }
    }

    public static String getSecurityKey() {
        // Maps a null key to an empty string, so callers never receive null.
        return securityKey.get() == null ? "" : securityKey.get();
    }

    public static void setSecurityKey(String newSecurityKey) {
        // Only changes what getSecurityKey returns. Interceptors are built solely in initServices
        // and updateServices, right after those methods write their own argument here, so a value
        // set through this method is not what any client sends.
        securityKey.set(newSecurityKey);
    }

    /**
     * This file-client group depends on init: before it fileService is null and these calls throw
     * a NullPointerException. Their requests get no security-key query parameter from this class.
     */
    public Observable<Object> getByUrl(String url) {
        return fileService.getByUrl(url);
    }

    public Observable<Response> sendRequest(Request request) {
        return fileService.executeRequest(request);
    }

    public Observable<ResponseBody> downloadByUrl(String url) {
        return fileService.downloadByUrl(url);
    }

    public Observable<Response> getStreamByUrl(String url) {
        return fileService.getStreamByUrl(url);
    }

    public Observable<Object> getByUrlWithTimeouts(String url, long connectTimeout, long readTimeout, long writeTimeout) {
        return fileService.getByUrlWithTimeouts(url, connectTimeout, readTimeout, writeTimeout);
    }

    public Observable<Object> postByUrl(String url, RequestBody requestBody) {
        return fileService.postByUrl(url, requestBody);
    }

    public Observable<Response> executeRequestAsBytes(Request request) {
        return fileService.executeRequestAsBytes(request);
    }

    public Observable<Object> deleteByUrl(String url, RequestBody requestBody) {
        return fileService.deleteByUrl(url, requestBody);
    }

    public Observable<Object> putByUrl(String url, RequestBody requestBody) {
        return fileService.putByUrl(url, requestBody);
    }


    /**
     * Login-client calls are built in init too, so they work before initServices, and they send no
     * key parameter from this class.
     */
    public Observable<Object> encryptLogin(String customizedKey, RequestBody requestBody) {
        return authService.encryptLogin(customizedKey, requestBody);
    }

    public Observable<Object> anonymousLogin(RequestBody requestBody) {
        return authService.anonymousLogin(requestBody);
    }

    public Observable<Object> postToUrl(String url, RequestBody requestBody) {
        return authService.postToUrl(url, requestBody);
    }

    /**
     * Goes to the login client; getVerificationCodeWithSecurityKey sends the same two arguments to
     * the log client instead, which adds the key from initServices.
     */
    public Observable<Object> getVerificationCode(String phone, String verificationCode) {
        return authService.getVerificationCode(phone, verificationCode);
    }

    public Observable<Object> getCloudMeetingMembers(String roomId) {
        // Meeting calls need initServices first; until then meetingService is null. This client is
        // not rebuilt by updateServices.
        return meetingService.getCloudMeetingMembers(roomId);
    }

    public Observable<Object> getNemoPhoneCallUrl(String number, String areaCode) {
        return meetingService.getNemoPhoneCallUrl(number, areaCode);
    }

    public Observable<Object> getIncomingCallUrlInfo(String callUrl) {
        return meetingService.getIncomingCallUrlInfo(callUrl);
    }

    public Observable<Object> getDeviceUiCustomization(long deviceId) {
        return meetingService.getDeviceUiCustomization(deviceId);
    }

    public Observable<Object> getPlayLink(String fId, String cryptoKey) {
        return meetingService.getPlayLink(fId, cryptoKey);
    }

    public Observable<Object> getVodMeetingRoom(String cmrId) {
        return meetingService.getVodMeetingRoom(cmrId);
    }

    public Observable<Object> removeVodFromMeetingRoom(String cmrId, long fileId) {
        return meetingService.removeVodFromMeetingRoom(cmrId, fileId);
    }

    public Observable<Object> generatePublicLink(long userId, long vodFileId, long operatorId) {
        return meetingService.generatePublicLink(userId, vodFileId, operatorId);
    }

    public Observable<Object> revokePublicLink(long userId, long vodFileId, long operatorId) {
        return meetingService.revokePublicLink(userId, vodFileId, operatorId);
    }

    public Observable<Object> validateCloudMeeting(String number, String passwd) {
        return meetingService.validateCloudMeeting(number, passwd);
    }

    // Sends the same request as generatePublicLink.
    public Observable<Object> requestPublicLink(long userId, long vodFileId, long operatorId) {
        return meetingService.generatePublicLink(userId, vodFileId, operatorId);
    }

    public Observable<Object> getFavorites(long nemoId) {
        return meetingService.getFavorites(nemoId);
    }

    public Observable<Object> addFavorites(long nemoId, RequestBody body) {
        return meetingService.addFavorites(nemoId, body);
    }

    public Observable<Object> updateFavorite(long fileId, long operatorId, RequestBody body) {
        return meetingService.updateFavorite(fileId, operatorId, body);
    }

    public Observable<Object> deleteFavorite(long nemoId, long fileId, long operatorId) {
        return meetingService.deleteFavorite(nemoId, fileId, operatorId);
    }

    public Observable<Object> updateCircleMember(long nemoId, long memberId, String type) {
        return meetingService.updateCircleMember(nemoId, memberId, type);
    }

    public Observable<Object> uploadDeviceToken(long deviceId, String deviceToken) {
        return meetingService.uploadDeviceToken(deviceId, deviceToken);
    }

    /**
     * operatorId is a String here and in handDown and mute, unlike the long operator ids of the
     * favorite and link calls, and it is passed on unchanged.
     */
    public Observable<Object> handUp(String meetingId, long userId, String operatorId) {
        return meetingService.handUp(meetingId, userId, operatorId);
    }

    public Observable<Object> handDown(String meetingId, long userId, String operatorId) {
        return meetingService.handDown(meetingId, userId, operatorId);
    }

    public Observable<Object> mute(String meetingId, long userId, String operatorId) {
        return meetingService.mute(meetingId, userId, operatorId);
    }

    public Observable<Object> getRecordingAuthorization(String confNumber) {
        return meetingService.getRecordingAuthorization(confNumber);
    }

    public Observable<Object> getChargeStorage(String recordingUrl) {
        return meetingService.getChargeStorage(recordingUrl);
    }

    public Observable<Object> getLiveUserCount(String liveId) {
        return meetingService.getLiveUserCount(liveId);
    }

    /**
     * Posts to a URL given by the caller, but through the meeting client, so the request carries
     * the key from initServices.
     */
    public Observable<Object> postToUrlWithId(String url, long id) {
        return meetingService.postToUrlWithId(url, id);
    }

    public Observable<Object> postToUrlWithIds(String url, long[] ids) {
        return meetingService.postToUrlWithIds(url, ids);
    }

    public Observable<Object> getCloudMeetingRooms(long userId, long privilege) {
        return meetingService.getCloudMeetingRooms(userId, privilege);
    }

    public Observable<Object> getMeetingRoomByUser(long userId) {
        return meetingService.getMeetingRoomByUser(userId);
    }

    public Observable<Object> getAlbumRecords(long nemoId) {
        return meetingService.getAlbumRecords(nemoId);
    }

    public Observable<Object> deleteAlbumRecord(long nemoId, String recordId, long operatorId) {
        return meetingService.deleteAlbumRecord(nemoId, recordId, operatorId);
    }

    public Observable<Object> getRecordList() {
        return meetingService.getRecordList();
    }

    public Observable<Object> getServerConfig() {
        // Calls on userService go to a client that updateServices rebuilds, so they carry
        // the latest key passed there or to initServices.
        return userService.getServerConfig();
    }

    public Observable<Object> getUserConfig(long userId) {
        return userService.getUserConfig(userId);
    }

    public Observable<Object> getPushedActivity(String urlId) {
        return userService.getPushedActivity(urlId);
    }

    public Observable<Object> deleteUserNemo(long userId, long deviceId) {
        return userService.deleteUserNemo(userId, deviceId);
    }

    public Observable<Object> addOrBindNemoByCode(long userId, RequestBody requestBody) {
        return userService.addOrBindNemoByCode(userId, requestBody);
    }

    public Observable<Object> updateNemoDisplayName(long nemoId, RequestBody requestBody) {
        return userService.updateNemoDisplayName(nemoId, requestBody);
    }

    public Observable<Object> submitNemoRequest(String requestType, String nemoNumber, RequestBody requestBody) {
        return userService.submitNemoRequest(requestType, nemoNumber, requestBody);
    }

    public Observable<Object> updateNemoRequest(String requestType, String nemoNumber, RequestBody requestBody) {
        return userService.updateNemoRequest(requestType, nemoNumber, requestBody);
    }

    public Observable<Object> getNemoByNumber(String nemoNumber) {
        return userService.getNemoByNumber(nemoNumber);
    }

    public Observable<Object> updateNemoMemberType(long nemoId, long memberId, String type, RequestBody requestBody) {
        return userService.updateNemoMemberType(nemoId, memberId, type, requestBody);
    }

    public Observable<Object> updateNemoAvatar(long nemoId, RequestBody requestBody) {
        return userService.updateNemoAvatar(nemoId, requestBody);
    }

    public Observable<Object> getScheduledMeetings() {
        return userService.getScheduledMeetings();
    }

    public Observable<Object> deleteNemoMember(long deviceId, long userId) {
        return userService.deleteNemoMember(deviceId, userId);
    }

    public Observable<Object> updateUserProfile(RequestBody requestBody) {
        return userService.updateUserProfile(requestBody);
    }

    public Observable<Object> updateNemoConfig(long nemoId, RequestBody requestBody) {
        return userService.updateNemoConfig(nemoId, requestBody);
    }

    /**
     * Returns the raw ResponseBody rather than a parsed Object, so the caller reads the body and
     * must close it.
     */
    public Observable<ResponseBody> uploadProfilePicture(long userId, RequestBody requestBody) {
        return userService.uploadProfilePicture(userId, requestBody);
    }

    public Observable<Object> setNemoAdmin(long nemoId, long newAdminId, RequestBody requestBody) {
        return userService.setNemoAdmin(nemoId, newAdminId, requestBody);
    }

    public Observable<Object> updateMemberAuthority(long nemoId, String memberType, long memberId, RequestBody requestBody) {
        return userService.updateMemberAuthority(nemoId, memberType, memberId, requestBody);
    }

    public Observable<Object> getUnboundNemoFavorites() {
        return userService.getUnboundNemoFavorites();
    }

    public Observable<Object> deleteUnboundNemoFavorite(long fileId, long userId) {
        return userService.deleteUnboundNemoFavorite(fileId, userId);
    }

    public Observable<Object> logoutUser(long userId, RequestBody requestBody) {
        return userService.logoutUser(userId, requestBody);
    }

    public Observable<Object> getOperationActivities() {
        return userService.getOperationActivities();
    }

    public Observable<Object> getSystemToUser() {
        return userService.getSystemToUser();
    }

    public Observable<Object> bindEmail(String customizeKey, RequestBody requestBody) {
        return userService.bindEmail(customizeKey, requestBody);
    }

    /**
     * Uses no field of this class and goes through GeneralHttpManager's own singleton, so it does
     * not depend on init or initServices having run here.
     */
    public Observable<Response> post(Request request) {
        return GeneralHttpManager.getInstance().post(request);
    }

    public Observable<Response> executeRequest(Request request) {
        // Same path as sendRequest: the file client built in init, which has no security-key
        // interceptor from this class.
        return fileService.executeRequest(request);
    }

    public Observable<Object> sendCallUrl(long userId, String url, int command) {
        // contactService is also rebuilt by updateServices and carries the latest key given to it
        // or to initServices.
        return contactService.sendCallUrl(userId, url, command);
    }

    public Observable<Object> getFriendInvite(long userId) {
        return contactService.getFriendInvite(userId);
    }

    public Observable<Object> bindDevice(long userId, String number, String accessKey, String type) {
        return contactService.bindDevice(userId, number, accessKey, type);
    }

    /**
     * Routed to the meeting client, not the contact client. It therefore needs initServices, and it
     * keeps the key from that call even after updateServices.
     */
    public Observable<Object> getLiveUserTotal(String liveId) {
        return meetingService.getLiveUserTotal(liveId);
    }

    /**
     * Also routed to the meeting client, and returns the raw ResponseBody for the caller to read
     * and close.
     */
    public Observable<ResponseBody> getShareUrl(String cmrId) {
        return meetingService.getShareUrl(cmrId);
    }

    public Observable<Object> sendInvitation(long userId, String number, long[] networkIds) {
        return contactService.sendInvitation(userId, number, networkIds);
    }

    public Observable<Object> getBuddyList(long userId) {
        return contactService.getBuddyList(userId);
    }

    public Observable<Object> getUserNemos(long userId, int privilege) {
        return contactService.getUserNemos(userId, privilege);
    }

    public Observable<Object> uploadBuffetContacts(String enterpriseId, long lastSyncVersion) {
        return contactService.uploadBuffetContacts(enterpriseId, lastSyncVersion);
    }

    public Observable<Object> getEnterpriseVersionInc(int version, int contactVersion, String enterpriseId) {
        return contactService.getEnterpriseVersionInc(version, contactVersion, enterpriseId);
    }

    /**
     * Unlike getByUrl, which uses the file client, this sends the URL through the contact client,
     * so the request gets the key from the latest initServices or updateServices call.
     */
    public Observable<Object> getByUrlWithSecurityKey(String url) {
        return contactService.getByUrl(url);
    }

    public Observable<ResponseBody> downloadContacts(int serverVersion, String enterpriseId) {
        return contactService.downloadContacts(serverVersion, enterpriseId);
    }

    /**
     * Returns the full retrofit Response, so the caller can inspect status and headers as well as
     * the body; the target File is handed to the contact client as given.
     */
    public Observable<retrofit2.Response<ResponseBody>> downloadContactsFile(int serverVersion, String enterpriseId, File file) {
        return contactService.downloadContactsFile(serverVersion, enterpriseId, file);
    }

    public Observable<Object> getEnterpriseRules(String ruleVersion) {
        return contactService.getEnterpriseRules(ruleVersion);
    }

    public Observable<Object> getFriendRequests(long userId) {
        return contactService.getFriendRequests(userId);
    }

    public Observable<Object> deleteFriendContact(long userId, long friendId) {
        return contactService.deleteFriendContact(userId, friendId);
    }

    public Observable<Object> getNemoRequests(long userId) {
        return contactService.getNemoRequests(userId);
    }

    public Observable<Object> getCircleOfNemo(long nemoId) {
        return contactService.getCircleOfNemo(nemoId);
    }

    public Observable<Object> queryUsers(String number) {
        return contactService.queryUsers(number);
    }

    public Observable<Object> queryPresence(String url) {
        return contactService.queryPresence(url);
    }

    public Observable<Object> putCallHistory(long userId, RequestBody body) {
        return contactService.putCallHistory(userId, body);
    }

    public Observable<Object> getVerificationCodeWithSecurityKey(String phone, String verificationCode) {
        // logService is built only in initServices. Its calls keep that key after
        // updateServices and throw a NullPointerException before initServices.
        return logService.getVerificationCode(phone, verificationCode);
    }

    public Observable<Object> requestRegisterCode(String phone, boolean isCustomized, String customizedKey) {
        return logService.requestRegisterCode(phone, isCustomized, customizedKey);
    }

    public Observable<Object> requestResetPassword(String phone, boolean isCustomized, String customizedKey) {
        return logService.requestResetPassword(phone, isCustomized, customizedKey);
    }

    public Observable<Object> getShareConferenceInfo(String conferenceNumber) {
        return logService.getShareConferenceInfo(conferenceNumber);
    }

    public Observable<Object> getDeviceTmpKey(String deviceId) {
        return logService.getDeviceTmpKey(deviceId);
    }

    /**
     * Event and topology reports go out with the key initServices last set, even when
     * getSecurityKey now returns a newer one.
     */
    public Observable<Object> reportEvent(RequestBody requestBody) {
        return logService.reportEvent(requestBody);
    }

    public Observable<Object> postNetworkTopology(RequestBody requestBody) {
        return logService.postNetworkTopology(requestBody);
    }

}
