/*
 * Central processor of the business module: handleMessage takes UI requests, REST replies posted
 * back to the business handler, push-socket events and call events. It either starts a REST call
 * through the account, contact, device and meeting managers, or stores the reply through
 * DatabaseAccessor before forwarding a result. Results go mostly to the activity proxy, call
 * settings to the call module, audio settings to the audio module and push control to the push
 * module. A shared Provision object gathers media and network settings, and sendProvision re-sends
 * it whole. init must run first with the business handler; with a stored login it also restores
 * the session.
 */
package com.valvirex.android.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Bundle;
import android.utils.ThreadedHandler;
import android.utils.VersionUtil;
import android.utils.imagecache.ImageLoader;
import android.utils.CommonUtils2;
import android.utils.UploadLogUtil;
import android.utils.PrefsUtils;
import android.utils.SysNotificationBuilder;
import android.text.TextUtils;
import android.service.proxy.SocketFiveModel;
import android.view.Gravity;
import android.widget.Toast;
import android.app.ActivityManager;
import android.util.Log;
import com.valvirex.android.account.AccountRestApi;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.account.DeviceManager;
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.account.InitManager;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.business.po.NotificationResult;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.preferences.AdminPreference;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.preferences.LocationPreference;
import com.valvirex.android.preferences.ContactStatePreference;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.preferences.UserConfigPreference;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleOptRestData;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.AlbumDataBuilder;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.AlbumRestData;
import com.valvirex.android.rest.model.ChangeNemoConfigData;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CommunityNemo;
import com.valvirex.android.rest.model.CommunityUser;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.NemoCircleRestData;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.rest.model.CmrRestData;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.NemoReqInfo;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.CallNotificationContent;
import com.valvirex.android.rest.model.DanmakuCommand;
import com.valvirex.android.rest.model.NoPersistentNotificationContent;
import com.valvirex.android.rest.model.NonPersistentNotificationContent;
import com.valvirex.android.rest.model.PeibanNotificationContent;
import com.valvirex.android.rest.model.PromotionNotificationContent;
import com.valvirex.android.rest.model.ScheduledMeetingReminderContent;
import com.valvirex.android.rest.model.UploadLogNotificationContent;
import com.valvirex.android.rest.model.NotificationRest;
import com.valvirex.android.rest.model.ReqNemo;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.VoteStopResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.rest.model.json.ClearCMRVod;
import com.valvirex.android.rest.model.json.UpdateObserverPermission;
import com.valvirex.android.rest.model.NemoCircleAuthDevice;
import com.valvirex.android.rest.model.NemoCircleAuthUser;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.NotificationDataBuilder;
import com.valvirex.android.utils.CommonDef;
import com.valvirex.android.db.contact.SaveContactFunction;
import com.valvirex.android.db.helper.UserDBHelper;
import com.valvirex.android.db.po.Enterprise;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.file.FileManager2;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.httpobserver.ModuleHttpObserver;
import com.valvirex.android.model.ConnectTest;
import com.valvirex.android.model.MediaConfig;
import com.valvirex.android.R;
import com.valvirex.android.data.ent.Ent;
import com.valvirex.android.data.ent.EntArrays;
import com.valvirex.android.data.ent.EntOpAdd;
import com.valvirex.android.data.ent.DeleteUserEnterpriseStatus;
import com.valvirex.android.data.ent.UpdateUserEnterpriseStatus;
import com.valvirex.android.data.IDField;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.RegisterVersionInfo;
import com.valvirex.shared.call.ReportEvent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.huawei.android.pushagent.api.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.net.util.SignUtil;
import com.jalrovik.net.http.BaseHttpObserver;
import com.google.gson.Gson;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import retrofit2.HttpException;

import vulture.call.DebugPreferences;
import vulture.module.base.ModuleTag;
import vulture.module.base.ModuleContainer;

/**
 * Business module msg process core
 * Routes business messages between handlers. Results go to the activity, call, audio and push
 * sides through the sendMessage2* methods.
 * Turns server notifications into local database updates and numbered messages for the UI.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {
    /**
     * Call-history codes uploaded for each finished call. The CA_SEND_RECORD case picks outgoing
     * when the call was dialed out, answered when an incoming call was accepted, and reject for
     * every other incoming call.
     */
    private static final int CALL_HISTORY_ANSWER = 1;
    private static final int CALL_HISTORY_OUTGOING = 0;
    private static final int CALL_HISTORY_REJECT = 2;
    /**
     * Log tag for some lines; many others log under the literal "BMP" or other tags, so searching
     * logs for this class needs both spellings.
     */
    private static final String TAG = "BMP";

    /**
     * Module bus shared with the other modules. Every outgoing message passes through its
     * sendMessage with BUSINESS_MODULE as sender and the target module's tag as receiver.
     */
    private ModuleContainer mContainer;
    /**
     * Application context.
     */
    private Context mContext;

    /**
     * Business-thread handler handed in by init. The REST managers post their replies to it, and
     * those replies come back through handleMessage, so requests and replies are handled on one
     * thread. It stays null until init runs.
     */
    private ThreadedHandler mBusinessThread;
    /**
     * database accessor.
     */
    private DatabaseAccessor mDBA;
    /**
     * Static counter raised once per successful server-config reply, before that reply's
     * connectivity probes start. It begins at -1, so the first reply tags its probes with 0.
     * Because it is static, it keeps counting across instances of this class.
     */
    private static int sequence = -1;

    /**
     * Wall-clock time of the last successful login. The WS_ACTIVE case compares against it, so a
     * socket reconnect within 60 seconds of logging in does not fetch the server config a second
     * time.
     */
    private long lastLoginTime;
    /**
     * Parameters of the last LOGIN request, kept so crash and feedback log URLs can name the login
     * account; when null, those URLs use the profile's cell phone instead. Only the LOGIN case
     * assigns it, so it keeps its value across logouts.
     */
    private LoginParams loginParams;

    /**
     * Debug preferences; this class only writes the server's flow-control flag into them.
     */
    private DebugPreferences mDebugPref;
    /**
     * Supplies the traffic-saving flag that picks bandwidth limits on mobile data, and records the
     * account id on every provision refresh.
     */
    private LocalConfigPreference localConfigPreference; //本地应用程序配置
    /**
     * Call configuration built up from the stored login, server config, user config, location,
     * proxy and fixed debug values. sendProvision serialises the whole object to JSON for the call
     * module, so a change here reaches that module only on the next sendProvision. The constructor
     * fixes the device type to SOFT, which also feeds the remote URI.
     */
    private Provision mProvision;

    /**
     * Created only in the logged-in branch of init. The UPLOAD_ALBUM_FILE and RE_UPLOAD_ALBUM_FILE
     * cases therefore rely on init having run with a stored login, either at startup or through
     * the re-init after a server-config reply.
     */
    private AlbumUploadManager mAlbumUploadManager;

    /**
     * Source of the location text sent in every full provision, and of the location text and
     * coordinates sent in the push registration.
     */
    private LocationPreference appLocationPreference;

    /**
     * Holds the enterprise admin's name and phone, written when an enterprise sync of type 0
     * carries admin data; null values are stored as empty strings.
     */
    private AdminPreference cmrPreference;

    /**
     * Records which initial syncs have finished: recording files, device list and contact list.
     * clearContactData resets it at the start of every sync round, the matching reply handlers set
     * their flag even on failure, and checkDataLoaded reads it.
     */
    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();

    /**
     * Created only in the logged-in branch of init; handleOperationActivity uses it to download or
     * delete the welcome image.
     */
    private WelcomeImageManager welcomeImageManager;

    /**
     * Sends the event reports (promotion, share, upgrade, app status, CMR share, verification
     * code). Most callers read the login device and user ids inline, so those calls need a
     * logged-in session. The operation-activity and upgrade cases wrap theirs in a catch.
     */
    private EventReportManager eventReportManager;

    private ImageLoader imageLoader;

    /**
     * Device ids whose key events changed since the last flush. Removals and played marks add to
     * it, and delayKeyEven sends the collected set. Being a set, it keeps one entry per device
     * however many of its events changed.
     */
    private Set<Long> cachedKeyEvent = new HashSet<Long>();

    /**
     * Created on the constructing thread's looper, so the delayed runnables below run there.
     * Calling removeCallbacks and then postDelayed on it turns a burst of changes into one message
     * after the last change.
     */
    private Handler delayRealNotifHandler = new Handler();

    // Notifies that the recording file is ready, after a delay
    private Runnable delayRecordingFile = new Runnable() {
        @Override
        public void run() {
            sendMessage(Msg.Business.BS_RECORDING_FILE_RESPONSE, null);
        }
    };

    // 合并短时间内的多次播放标记，统一通知一次
    // Sends the collected key events in one batch and starts a new batch
    private Runnable delayKeyEven = new Runnable() {
        @Override
        public void run() {
            sendMessage(Msg.Business.BS_NEW_KEY_EVENT, cachedKeyEvent);
            // A new set is assigned rather than clearing the old one, because the set just sent
            // now belongs to the receiving side and must not change under it.
            cachedKeyEvent = new HashSet<Long>();
        }
    };

    /**
     * Scratch field holding the per-user contact-state preference key. Every writer rebuilds it
     * just before use, so no method depends on a value left by another.
     */
    private String name = null;
    /**
     * Cleared when a contact download starts, and set again on its success, HTTP error or
     * exception. updateAllContactData passes it to initContactZip, so a second download does not
     * start while the first runs. Other callers of initContactZip pass true and bypass it.
     */
    private boolean isCanInsert = true;//联系人在插入过程中不能再次插入

    /**
     * Builds the database accessor, preferences and report manager but starts no work. Nothing
     * reaches the server through the managers until init gives them the business handler.
     */
    public BusinessModuleProcessor(ModuleContainer container, Context context) {
        mContainer = container;
        mContext = context;
        mDBA = new DatabaseAccessor();
        mDebugPref = new DebugPreferences(mContext);
        localConfigPreference = new LocalConfigPreference(mContext);
        mProvision = new Provision();
        mProvision.setDeviceType(DeviceType.SOFT);
        appLocationPreference = new LocationPreference(mContext);
        cmrPreference = new AdminPreference(mContext);
        eventReportManager = new EventReportManager(mContext);
        imageLoader = ImageLoader.getInstance();
    }


    /**
     * Gives the business handler to every REST manager, then asks the store whether a login is
     * saved. If one is, it restores the session: UrlManager config and user id, the REST key,
     * crash upload, push start and token, the background sync round, provisioning, album and
     * welcome-image managers, contact import, crash and analytics tags, and the UI customization
     * request. handleSrvConfResponse calls it again after a fresh login, so each step here runs a
     * second time in that case.
     */
    public void init(ThreadedHandler handler) {
        mBusinessThread = handler;
        MeetingManager.getInstance().setHandler(handler);
        AccountRestApi.getInstance().setHandler(handler);

        eventReportManager.initEventReportManager(handler);
        DeviceManager.getInstance().setHandler(handler);
        ContactManager.getInstance().setHandler(handler);
        CustomRestAccessor.getInstance().setHandler(handler);
        boolean needLogin;
        ServerConfigResponse config;
        // An error while checking the login state counts as needing login, so a broken store
        // leaves init with only the handler wiring done.
        try {
              needLogin = mDBA.checkNeedLogin();
        } catch (Throwable e) {
            L.i(TAG, ">>init error", e);
            needLogin = true;
        }
        // Placed before the login check. It sends only when a login response is stored, and the
        // message goes to the sharing module rather than the activity.
        sendMyInfoToModule();
        //login by prefernence
        if (!needLogin) {
            LoginResponse response = mDBA.getLoginResponse();
            // The session steps inside this block need the stored response. The sync and
            // provisioning calls after the block read it again themselves.
            if (response != null) {
                config = mDBA.getServerConfigResp();
                // Server config and user id go into UrlManager before RestManager.initServices, so
                // both are set by the time the REST services are created with the saved key.
                if(config != null) {
                    // The stored ServerConfigResponse becomes the networking library's
                    // NetServerConfig through a JSON round trip, so only fields whose JSON names
                    // match are carried over. The same conversion appears in setRTCSDKConfig and
                    // handleSrvConfResponse.
                    NetServerConfig serverConfig=JsonUtils.fromJson(JsonUtils.toJson(config), NetServerConfig.class);
                    UrlManager.setServerConfig(serverConfig);
                }
                UrlManager.setUserId(response.getUserProfile().getId());
                RestManager.getInstance().initServices(response.getSecurityKey());
                configUri(response);

                // Uploads pending crash logs named after this account and device. The crash files
                // are deleted once the upload reports a non-empty result.
                checkCrashLog(response);

                // Asks the push module to open its socket at the WebSocket URI that UrlManager
                // builds from the config set just above.
                startPush();
                localConfigPreference.setAccountId(response.getUserProfile().getId());
                // Registers the token callback and starts token acquisition with the login device
                // id; setRTCSDKConfig below registers again with the same id.
                registerPushNotification(response.getUserDevice().getId());


            }
            // Starts every post-login REST sync and, when the stored login is in an enterprise,
            // the contact download. The replies arrive later on the business handler in no fixed
            // order.
            syncUserRelatedData();
            // Copies the fixed debug values into the provision. Its return value is not needed
            // here, because setRTCSDKConfig below sends the full provision whenever a login
            // response is stored.
            readProvFromPref();

            // Only mobile data honours the saved traffic-saving choice; Wi-Fi, any other type or
            // no network gets the larger limits.
            if (isMobileNetType()) { //移动网络
                setSaveNetMode2Provision(localConfigPreference.getNetMode());
            } else {
                setSaveNetMode2Provision(false);
            }

            // Loads resolution, frame rate, device, URI, name, version and STUN server into the
            // provision, then sends it whole to the call module.
            setRTCSDKConfig();

            // These two managers are created only here, so album uploads and the welcome image
            // work only after a logged-in init.
            mAlbumUploadManager = new AlbumUploadManager(mDBA, handler);
            welcomeImageManager = new WelcomeImageManager(mContext, mDBA);
            // Reads the phone's address book on the shared AsyncTask pool and stores it in
            // ContactUtils.userPhoneContact when done; nothing in init waits for it.
            asyncLoadPhoneContact();

            // Tags crash reports and analytics with the stored user and device, which this branch
            // has.
            setBuglyData();
            setGrowingIOCS();

            // Requests the private UI customization state for the login device, as
            // handleLoginResponse does after a fresh login.
            MeetingManager.getInstance().getPrivateUiCustomizationState(response.getUserDevice().getId());
        }
    }

    //设置到ProVision里面
    private void setRTCSDKConfig(){
        // Loads media limits, device id, remote URI, display name and version from the stored
        // login response into the provision. It then refreshes UrlManager's config and the STUN
        // server from the stored server config and sends the whole provision. With no stored login
        // response nothing happens. Login, server-config replies and name changes all call it, so
        // each of them re-sends the full provision and re-registers the push token.
        LoginResponse response = mDBA.getLoginResponse();
        if (response != null) {
            mProvision.setMaxResolutionTx(response.getResolution());
            mProvision.setMaxResolutionRx(response.getRxResolution());
            mProvision.setMaxFrameRateTx(response.getFramerate());
            mProvision.setMaxFrameRateRx(response.getRxFramerate());
            mProvision.setDeviceId(response.getUserDevice().getId());
            UserProfile profile = response.getUserProfile();
            if (profile != null) {
                // The URI is built from the user id and the provision's device type, which the
                // constructor fixed to SOFT.
                RemoteUri remoteUri = new RemoteUri(String.valueOf(profile.getId()), mProvision.getDeviceType());
                mProvision.setUri(remoteUri.getUri());
                mProvision.setDisplayName(profile.getDisplayName());
            }
            localConfigPreference.setAccountId(response.getUserProfile().getId());
            registerPushNotification(response.getUserDevice().getId());

            // The version here comes from the installed package, while log names and event reports
            // elsewhere use a fixed version string.
            mProvision.setSoftwareVersion(VersionUtil.getVersionName(mContext));
            ServerConfigResponse config = mDBA.getServerConfigResp();
            if (config != null) {
                NetServerConfig serverConfig = JsonUtils.fromJson(JsonUtils.toJson(config), NetServerConfig.class);
                // Keeps UrlManager in step with the stored server config each time the provision
                // is rebuilt.
                UrlManager.setServerConfig(serverConfig);
                // When a server config is stored, this overwrites the empty STUN server that
                // readProvFromPref sets.
                mProvision.setStunServer(config.getStunserver());
            }
            sendProvision();

        }
    }
    //设置生效到ProVision里面
    private void setRTCSDKConfig(LoginResponse response){
        // Same steps as the no-argument form, but on a given response; anonymousStartPush passes
        // the stored one. A null response returns before anything is set.
        L.i(TAG,"setRTCSDKConfig:userInfo:"+response);
        if(response == null) return;
        mProvision.setMaxResolutionTx(response.getResolution());
        mProvision.setMaxResolutionRx(response.getRxResolution());
        mProvision.setMaxFrameRateTx(response.getFramerate());
        mProvision.setMaxFrameRateRx(response.getRxFramerate());
        mProvision.setDeviceId(response.getUserDevice().getId());
        UserProfile profile = response.getUserProfile();
        L.i(TAG,"setRTCSDKConfig:profile:"+profile);
        if (profile != null) {
            RemoteUri remoteUri = new RemoteUri(String.valueOf(profile.getId()), mProvision.getDeviceType());
            mProvision.setUri(remoteUri.getUri());
            mProvision.setDisplayName(profile.getDisplayName());
        }
        localConfigPreference.setAccountId(response.getUserProfile().getId());
        registerPushNotification(response.getUserDevice().getId());

        mProvision.setSoftwareVersion(VersionUtil.getVersionName(mContext));
        ServerConfigResponse config = mDBA.getServerConfigResp();
        if (config != null) {
            NetServerConfig serverConfig = JsonUtils.fromJson(JsonUtils.toJson(config), NetServerConfig.class);
            UrlManager.setServerConfig(serverConfig);
            mProvision.setStunServer(config.getStunserver());
        }
        sendProvision();
    }

    /**
     * Builds the crash-report user id as phone|name|userId|deviceId, with the phone passed through
     * blurPhone. Fields are empty strings when no user or device is stored. Example: user 42,
     * device 7 and display name D give "<blurred phone>|D|42|7".
     */
    private void setBuglyData(){
        // Bugly 获取crash时用户信息
        String phone = "";
        String uid = "";
        String did = "";
        StringBuffer userbuffer = new StringBuffer();
        if (mDBA.getLoginUser() != null) {
            uid = String.valueOf(mDBA.getLoginUser().getId());
            phone = CommonUtils.blurPhone(mDBA.getLoginUser().getCellPhone());
        }

        if (mDBA.getLoginDevice() != null) {
            did = String.valueOf(mDBA.getLoginDevice().getId());
        }
        userbuffer.append(phone).append("|")
                .append(mDBA.getLoginUser().getDisplayName())
                .append("|").append(uid).append("|").append(did);

        CrashReport.setUserId(userbuffer.toString());
    }

    /**
     * Sets four analytics variables from the stored user and device. It reads both without checks,
     * so it runs only in the logged-in branch of init.
     */
    private void setGrowingIOCS(){
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setEvar("user_id", String.valueOf(mDBA.getLoginUser().getId()));
        growingIO.setEvar("device_id", String.valueOf(mDBA.getLoginDevice().getId()));
        growingIO.setEvar("user_name", mDBA.getLoginUser().getDisplayName());
        growingIO.setEvar("user_phone", mDBA.getLoginUser().getCellPhone());
    }
    /**
     * send self info to other module
     */
    private void sendMyInfoToModule() {
        if (mDBA == null || mDBA.getLoginResponse() == null) {
            return;
        }
        // The whole login response goes to the sharing module so it knows the current user.
        Message msg = Message.obtain();
        msg.what = Msg.Business.BS_UPDATE_MY_INFO;
        msg.obj = mDBA.getLoginResponse();
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.SHARING_MODULE, msg);
    }

    /**
     * Registers a callback that uploads any token the push keeper reports later, then starts
     * acquiring a token. On devices that report Xiaomi as maker, the MiPush client is unregistered
     * and registered again; on all others, the Huawei PushManager is asked for a token.
     */
    private void registerPushNotification(final Long userId) {
        // The token that the push service hands out later is reported for this id.
        PushNotificationKeeper.getInstance().registerCallback(new PushNotificationCallback() {
            @Override
            public void registerSuccess(String token) {
                // The id is captured by the callback, so a token that arrives later is uploaded
                // under the id given at registration.
                sendPushNotificationToken(userId, token);
            }
        });
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { //小米推送
            // Unregistering first makes every call a full re-registration rather than a reuse of
            // the earlier one.
            MiPushClient.unregisterPush(mContext);
            try {
                // The package info lookup only guards registration: a lookup that throws skips it
                // and logs an error, and a null result skips it silently.
                ApplicationInfo applicationInfo = mContext.getPackageManager().
                        getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    MiPushClient.registerPush(mContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                }
            } catch (PackageManager.NameNotFoundException e) {
                L.e(TAG,"got appinfo error");
            }
        } else {//华为推送
            L.i(TAG, "request token");
            PushManager.requestToken(mContext);
        }
    }

    //上报给服务端
    private void sendPushNotificationToken(Long userId, String newToken) {
        // Logs the token and hands off to the (token, uid) overload, which uploads it through
        // AccountRestApi on the business handler.
        L.i(TAG, "token send = " + newToken);
        sendPushNotificationToken(newToken, userId);
    }

    /**
     * The static list is replaced whole when the read finishes; readers before that see the
     * earlier value.
     */
    private void asyncLoadPhoneContact() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ContactUtils.userPhoneContact = ContactUtils.readAllContacts(mContext);
            }
        });
    }

    /**
     * Sends only the two bandwidth-limit keys as a partial JSON provision: traffic saving on gives
     * both directions the minimum constant, off gives both the maximum. The Provision object
     * itself is not changed, so a later full provision leaves these limits to the call module's
     * own handling.
     */
    private void setSaveNetMode2Provision(boolean mode) {
        Map<String, Object> changeAttrs = new HashMap<String, Object>(2);
        if (mode) {
            changeAttrs.put("KEY_DBA_UP_LINK_LIMIT", Provision.MIN_KEY_DBA_UP_AND_DOWN);
            changeAttrs.put("KEY_DBA_DOWN_LINK_LIMIT", Provision.MIN_KEY_DBA_UP_AND_DOWN);
        } else {
            changeAttrs.put("KEY_DBA_UP_LINK_LIMIT", Provision.MAX_KEY_DBA_UP_AND_DOWN);
            changeAttrs.put("KEY_DBA_DOWN_LINK_LIMIT", Provision.MAX_KEY_DBA_UP_AND_DOWN);
        }
        sendProvision(JsonUtils.toJson(changeAttrs));
    }

    /**
     * True only when the active network is cellular; a missing context, no active network or any
     * other network type gives false.
     */
    private boolean isMobileNetType(){
        if(mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the push module to connect. The WebSocket URI is read from UrlManager at this moment,
     * so this follows the server-config and user-id setup.
     */
    private void startPush() {
        L.i(TAG, "startPush");
        Message message = Message.obtain();
        message.what = Msg.Business.BS_START_PUSH;

        message.obj = UrlManager.getInstance().getWebSocketUri();

        sendMessage2Push(message);
    }
    /**
     * Pooled message carrying only what and obj; arg1, arg2 and the bundle keep their defaults.
     */
    private Message obtainMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = what;
        return msg;
    }
    /**
     * The four routing helpers below differ only in the target module tag; the sender is always
     * BUSINESS_MODULE.
     */
    private void sendMessage2Push(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE,
                ModuleTag.PUSH_MODULE, msg);
    }

    private void sendMessage2Activity(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    private void sendMessage2Call(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE,
                ModuleTag.CALL_MODULE, msg);
    }

    private void sendMessage2Audio(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE,
                ModuleTag.AUDIO_MODULE, msg);
    }

    // Routes handler message codes to the matching account, contact, device, meeting and service handlers.
    /**
     * 消息处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        L.i("BMP", "BusinessModuleProcessor.handleMessage:" + msg.what);
        // A reply to a request of a session that has ended since (logged out, or logged in anew) is
        // dropped, as handleSyncUserConfigResponse drops one that finds no login user.
        String session = msg.peekData() == null ? "" : msg.peekData().getString(ModuleHttpObserver.SESSION, "");
        if (!session.isEmpty() && !session.equals(RestManager.getSecurityKey())) {
            return true;
        }
        // Every case falls through to return false, which as a Handler.Callback lets the Handler's
        // own handleMessage run as well. Only the stale-session check above returns true.
        switch(msg.what){
            // Each socket (re)connect re-registers the client, then refetches server config unless
            // a login happened within a minute or no key is set. Example: login at t and reconnect
            // at t+30 s gives 30000 <= 60000, so no refetch; at t+90 s it refetches. Math.abs also
            // covers a clock set backwards.
            case Msg.Push.WS_ACTIVE: {
                sendWSRegMsg();
                long currentTime = System.currentTimeMillis();
                if(Math.abs(currentTime - lastLoginTime)>60*1000 && StringUtils.isNotEmpty(RestManager.getSecurityKey())){
                    getServerConfig(false, false);
                }
                break;
            }
            case Msg.Push.WS_INACTIVE:
                break;
            // Non-persistent notices (reminders, promotions, danmaku and others) are handled
            // without an ACK to the server.
            case Msg.Push.WS_BUSINESS: {
                // 推送信息
                onBusinessNotification((String)msg.obj);
                break;
            }
            // Persistent notices: onRealNotification stores them and ACKs the newest timestamp,
            // the badge then shows the new unread count, and handleWebSocketMsg only checks the
            // raw text for the mail-validated marker.
            case Msg.Push.WS_REAL_NOTIFICATION: {
                // 推送信息
                onRealNotification((String)msg.obj);
                updateBadge();
                handleWebSocketMsg(msg);
                break;
            }
            // The prompt, the activity message and the logout all happen inside
            // handleWebSocketKickedOut; the badge is recomputed afterwards.
            case Msg.Push.WS_KICKED_OUT: {
                // 被踢下线
                handleWebSocketKickedOut(msg);
                updateBadge();
                break;
            }
            case Msg.Push.WS_MUST_UPDATE:
                // 强制更新
                handleMustUpdate(msg);
                break;
            case Msg.Business.BS_RECORDING_FILE_RESPONSE:
                handleSyncRecordingListResponse(msg);
                updateBadge();
                break;
            case Msg.Business.SYNC_NEMO_KEY_EVENTS_RESP:
                handleSyncNemoKeyEventsResponse(msg);
                break;
            case Msg.Business.BS_SET_FAVORITY_RESPONSE:
                handleSetFavorityResponse(msg);
                break;
            case Msg.Business.BS_DELETE_RECORD_FILE_RESULT:
                handleDeleteRecordFileResponse(msg);
                break;
            case Msg.Business.BS_GEN_VOD_PUBLIC_URL:
                handleGenVodPublicUrl(msg);
                break;
            case Msg.Business.BS_REMOVE_VOD_PUBLIC_URL:
                handleRemoveVodPublicUrl(msg);
                break;
            case Msg.Business.BS_REMOVE_METADATA:
                handleRemoveMetadataResp(msg);
                break;
            case Msg.Business.BS_UPDATE_FAVO_NAME:
                handleUpdateFavoName(msg);
                break;
            case Msg.Business.BS_CONTACT_RESPONSE:
                handleSyncContactResponse(msg);
                break;
            case Msg.Business.BS_QUERY_USER_RESPONSE:
                // 搜索联系人
                handleQueryUserResponse(msg);
                break;
            case Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE:
                handleUpdateDisplayName(msg);
                break;
            case Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE:
                // 上传头像的结果
                handleUploadProfilePicture(msg);
                break;
            case Msg.Business.BS_CONTACT_REQUESTED_RESPONSE:
                handleSyncContactRequestedResponse(msg);
                updateBadge();
                break;
            case Msg.Business.BS_REMOVE_FREND_RESPONSE:
                handleRemoveFriendResponse(msg);
                break;
            case Msg.Business.BS_QUERY_USER_CONFIG_RESPONSE:
                handleSyncUserConfigResponse(msg);
                break;
            case Msg.Business.BS_NEMO_REQUESTED_RESPONSE:
                handleSyncNemoRequestedResponse(msg);
                updateBadge();
                break;
            case Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE:
                handleUploadNemoAvatar(msg);
                break;
            case Msg.Business.BS_QUERY_CONTACTONLINE_RESPONSE:
                // Passed straight through; the activity side reads the reply itself.
                sendMessage2Activity(msg);
                break;
            case Msg.Business.BS_LOGIN_RESPONSE:
                handleLoginResponse(msg);
                break;
            case Msg.Business.BS_ANONYMOUS_LOGIN_RESPONSE:
                handleAnonymousLoginResponse(msg);
                break;
            case Msg.Business.BS_BIND_EMAIL_RESPONSE:
                sendMessage2Activity(msg);
                break;
            case Msg.Business.BS_SOCKSPROXY_COMPLETED:
                onSocksProxyValidateCompleted(msg);
                break;
            case Msg.Business.BS_ANONYMOUS_STARTPUSH:
                anonymousStartPush();
                break;
            case Msg.Business.BS_UPDATE_NEMO_NAME:
                handleNemoNameChangedResq(msg);
                break;
            case Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE:
                handleUpdateUserDeviceConfig(msg);
                break;
            case Msg.Business.BS_EXIT_CIRCLE_RESPONSE:
                handleExitCircleResp(msg);
                break;
            case Msg.Business.BS_ADD_NEMO_BY_NUMBER:
                handleAddNemoByNumberResp(msg);
                break;
            case Msg.Business.BS_AGREE_ADD_NEMO_REQ:
                handleAgreeAddNemoReqResp(msg);
                break;
            case Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE:
                handleAddOrBindNemoByCodeResp(msg);
                break;
            case Msg.Business.BS_QUERY_NEMO_BY_NUMBER:
                handleQueryNemoNumberResp(msg);
                break;
            case Msg.Business.BS_DELETE_ALBUM_FROM_NEMO:
                handleDeleteAlbumFromNemoResponse(msg);
                break;
            case Msg.Business.BS_NEMO_ALBUM_LOADEDING:
                handleAlbumUploading(msg);
                break;
            case Msg.Business.BS_QUERY_NUMBER_RESPONSE:
                hanleGetCallUrlInfoResp(msg);
                break;
            case Msg.Business.BS_CHECK_NUMBER_PWD_RESPONSE:
                hanleCheckNumberPwd(msg);
                break;
            case Msg.Business.BS_CMR_VOD_RESPONSE:
                handleSyncCMRVodResponse(msg);
                updateBadge();
                break;
            case Msg.Business.BS_DELETE_CMR_VOD_RESULT:
                handleDeleteCMRVodResponse(msg);
                break;
            case Msg.Business.BS_REQUEST_CMR_SHARE_URL:
                handleCmrShareUrl(msg);
                break;
            case Msg.Business.BS_QUERY_REMOTEURL_RESPONSE:
                hanleGetCallUrlInfoResp(msg);
                break;
            case Msg.Business.BS_CHECK_RECORDING_PERMISSION:
            case Msg.Business.BS_CHECK_RECORDING_STORAGE:
            case Msg.Business.BS_QUERY_LIVE_AUDIENCE_COUNT_RESPONSE:
            case Msg.Business.BS_INSTERT_CONTACT_UPDATA_DATA_TODB:
                sendMessage2Activity(msg);
                break;
            case Msg.Business.BS_UICUSTOMIZATION_STATE:
                handleCustomizationData(msg);
                break;
            case Msg.Business.BS_POST_SIGNATURE_RESPONSE:
                // Re-sent to the activity with arg1 set to 200, whatever status the reply carried,
                // and with the reply object unchanged.
                sendMessage(Msg.Business.BS_POST_SIGNATURE_RESPONSE, 200, msg.obj);
                break;
            case Msg.Business.BS_GET_COPYLINKCONTENT:
                handlegetCopyLinkContent(msg);
                break;
            case Msg.Business.BS_RESPONSE_COPYLINKCONTENT:
                sendMessage2Activity(msg);
                break;
            // The params are kept for later log-upload URLs; autoLogin reads false when the bundle
            // lacks it.
            case BusinessMsg.LOGIN: {
                loginParams = (LoginParams)msg.obj;
                InitManager.getInstance().login(mBusinessThread, msg.getData().getBoolean("autoLogin", false), (LoginParams)msg.obj);
                break;
            }
            case BusinessMsg.LOGOUT:
                logout();
                //登出时刷新状态栏未读消息数
                updateBadge(0);
                break;
            case BusinessMsg.SEND_ACTIVATION_CODE: {
                sendActivationCode(msg);
                break;
            }
            case BusinessMsg.REGISTER: {
                RegisterParams registerParams = (RegisterParams) msg.obj;
                AccountRestApi.getInstance().registerAccount(mBusinessThread, registerParams);
                break;
            }
            case BusinessMsg.QUERY_USER:
                ContactManager.getInstance().queryUser(mBusinessThread, (String) msg.obj);
                break;
            // 添加好友 发送好友请求
            case BusinessMsg.ADD_FRIEND: {
                addFriend(msg);
                break;
            }
            case BusinessMsg.REMOVE_FRIEND:
                // 删除好友
                ContactManager.getInstance().removeFriend((Long) msg.obj);
                break;
            case BusinessMsg.AGREE_FRIEND_REQ: {
                // 添加好友
                agreeFriendReq(msg);
                break;
            }
            case BusinessMsg.UNITED_MSGS_HAS_READ: {
                // 清除未读的消息
                updateUnitedMsgs2ToHasRead();
                updateBadge();
                break;
            }
            case BusinessMsg.BIND_DEVICE: {
                String deviceSn = msg.getData().getString("deviceSn");
                String deviceType = msg.getData().getString("deviceType");
                long nemoId = msg.getData().getLong("deviceId");
                AccountRestApi.getInstance().bindDevice(mBusinessThread, nemoId, deviceSn,deviceType);
                break;
            }
            case BusinessMsg.UN_BIND_DEVICE: {
                // msg.obj must be a non-null Long here; unboxing a null obj would throw.
                long deviceId = (Long)msg.obj;
                AccountRestApi.getInstance().unbindDeviceById(mBusinessThread, deviceId);
                break;
            }
            case BusinessMsg.UPDATE_DISPLAY_NAME: {
                AccountRestApi.getInstance().updateDisplayName((String)msg.obj);
                break;
            }
            case BusinessMsg.CHANGE_PASSWORD: {
                changePassword(msg);
                break;
            }
            case BusinessMsg.UPLOAD_PROFILE_PICTURE: {
                AccountRestApi.getInstance().uploadProfilePicture((byte[])msg.obj);
                break;
            }
            case BusinessMsg.UPDATE_KICKED_OUT_MSG:
                updateUserKickedOutPrompt((String)msg.obj);
                break;
            case BusinessMsg.CHECK_VERIFY_CODE:
                checkVerificationCode(msg);
                break;
            case BusinessMsg.CLEAR_NOTIFS:
                clearNotifications();
                updateBadge();
                break;
            case BusinessMsg.SEND_AV_CODE_RESET_PWD:
                sendAVCodeRestPWD(msg);
                break;
            case BusinessMsg.CHANGE_PASSWORD_RESET:
                changePasswordReset(msg);
                break;
            // Missing bundle values read as 0, null or false before the request is made.
            case BusinessMsg.REQUEST_FAVORITIES: {
                long fileId = msg.getData().getLong("fileId");
                String displayName = msg.getData().getString("displayName");
                boolean openToCircle = msg.getData().getBoolean("openToCircle",false);
                long nemoId = msg.getData().getLong("nemoId");
                MeetingManager.getInstance().addFavorite(mBusinessThread,nemoId,fileId, displayName, openToCircle);
                break;
            }
            // Marks the event played and adds its device to the batch that is flushed 500 ms after
            // the last mark.
            case BusinessMsg.MARK_KEY_EVENT_PLAYED:
                Long timestamp = (Long)msg.obj;
                markEventPlayed(timestamp);
                break;
            case BusinessMsg.UPDATE_NEMO_CIRCLE: {
                updateNemoCircle(msg);
                break;
            }
            case BusinessMsg.DELETE_RECORD_FILE: {
                long nemoId = msg.getData().getLong("nemoId");
                long metadataId = msg.getData().getLong("favoriteId");
                long attachmentId = msg.getData().getLong("fileId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().deleteFavoriteFile(nemoId,metadataId,attachmentId,operatorId);
                break;
            }
            case BusinessMsg.ADD_CIRCLE_MEMBER:
                addNemoCircleMember(msg);
                break;
            case BusinessMsg.DELETE_CIRCLE_MEMBER:
                deleteNemoCircleMember(msg);
                break;
            case BusinessMsg.GEN_VOD_PUBLIC_URL: {
                long fileId = msg.getData().getLong("vodFileId");
                long metadataId = msg.getData().getLong("favoriteId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().requestGenVodPublicUrl(metadataId, fileId, operatorId,false);
                break;
            }
            case BusinessMsg.UPDATE_NEMO_NAME: {
                long nemoId = msg.getData().getLong("nemoId");
                String nemoName = msg.getData().getString("nemoName");
                // 修改Nemo的名字
                AccountRestApi.getInstance().updateNemoName(mBusinessThread, nemoId, nemoName);
                break;
            }
            case BusinessMsg.REMOVE_VOD_PUBLIC_URL:{
                long metadataId = msg.getData().getLong("favoriteId");
                long attachmentId = msg.getData().getLong("vodFileId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().requestGenVodPublicUrl(metadataId, attachmentId, operatorId,true);
                break;
            }
            case BusinessMsg.REMOVE_METADATA: {
                // The id is read from the "metadataId" key and passed on as the file id for
                // removeMetadata.
                long fileId = msg.getData().getLong("metadataId");
                MeetingManager.getInstance().removeMetadata(mBusinessThread,fileId);
                break;
            }
            // The value under the "nemoId" key is passed as the metadata id of addFavoriteFile.
            case BusinessMsg.UPDATE_FAVORITIES_NAME: {
                long fileId = msg.getData().getLong("fileId");
                long metadataId = msg.getData().getLong("nemoId");
                String displayName = msg.getData().getString("displayName");
                MeetingManager.getInstance().addFavoriteFile(mBusinessThread,metadataId,fileId, displayName);
                break;
            }
            case BusinessMsg.UPDATE_USERDEVICE_CONFIG:
                AccountRestApi.getInstance().updateUserDeviceConfig((Config) msg.obj);
                break;
            case BusinessMsg.BIND_DEVICE_BY_CODE: {
                long deviceId = msg.getData().getLong("deviceId");
                String deviceCode = msg.getData().getString("deviceCode");
                String deviceSn = msg.getData().getString("deviceSn");
                AccountRestApi.getInstance().bindDeviceByCode(mBusinessThread, deviceId, deviceSn, deviceCode);
                break;
            }
            case BusinessMsg.INVITE_FRIEND: {
                inviteFriend(msg);
                break;
            }
            case BusinessMsg.SYNC_FRIEND_INVITATION: {
                ContactManager.getInstance().syncFriendInvitations(mBusinessThread);
                break;
            }
            case BusinessMsg.AGREE_FRIEND_INVITATION: {
                agreeInviteFriend(msg);
                break;
            }
            case BusinessMsg.FETCH_SERVER_CONFIG:
                getServerConfig(msg.getData().getBoolean("isFromLoginActivity", false),
                        msg.getData().getBoolean("need_init_bmp", false));
                break;
            case BusinessMsg.SEND_FEEDBACK:
                sendFeedback((String) msg.obj);
                break;
            case BusinessMsg.EXIT_CIRCLE: {
                Long id = (Long) msg.obj;
                AccountRestApi.getInstance().exitCircle(id.longValue());
                break;
            }
            case BusinessMsg.AGREE_ADD_NEMO_REQ: {
                long requesterId = msg.getData().getLong("requesterId");
                String nemoNumber = msg.getData().getString("nemoNumber");
                String requesterType = msg.getData().getString("requestType");
                CommunityRules[] communityRules = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountRestApi.getInstance().agreeAddNemoRequest(requesterId,nemoNumber,requesterType,communityRules);
                break;
            }
            case BusinessMsg.ADD_OR_BIND_NEMO_BY_CODE: {
                String code = msg.getData().getString("code");
                String mobileSn = msg.getData().getString("mobileSn");
                long deviceId = msg.getData().getLong("deviceId");
                boolean isCheckVNemo = msg.getData().getBoolean("isCheckVNemo", false);
                AccountRestApi.getInstance().addOrBindNemoByCode(mBusinessThread,code,deviceId,mobileSn, isCheckVNemo);
                break;
            }
            case BusinessMsg.QUERY_NEMO_BY_NUMBER: {
                String nemoNumber = msg.getData().getString("nemoNumber");
                boolean resultWithNemoId = msg.getData().getBoolean("isFromDail",false);
                AccountRestApi.getInstance().queryNemoByNumber(nemoNumber,resultWithNemoId);
                break;
            }
            case BusinessMsg.ADD_NEMO_BY_NUMBER: {
                long requesterId = msg.getData().getLong("requesterId");
                String requestMessage = msg.getData().getString("message");
                String nemoNumber = msg.getData().getString("nemoNumber");
                String requesterType = msg.getData().getString("requestType");
                CommunityRules[] communityRules = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountRestApi.getInstance().addNemoByNumber(requesterId,requestMessage,nemoNumber,requesterType,communityRules);
                break;
            }
            case BusinessMsg.OPT_AUTHORITY: {
                long nemoId = msg.getData().getLong("nemoId");
                String type = msg.getData().getString("memberType");
                long topicId = msg.getData().getLong("memberId");
                CommunityRules[] communityRules = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountRestApi.getInstance().requestOptPrivacy(nemoId, type,topicId,communityRules);

                break;
            }
            // The notification is deleted without telling the activity.
            case BusinessMsg.DELETE_USER_NOTIFICATION_BY_ID: {
                String msgId = msg.getData().getString("msgId");
                getDbAccessor().deleteNotificationById(msgId);
                break;
            }
            // Stores the given notification as it is, then tells the activity to reload
            // notifications, with no payload.
            case BusinessMsg.UPDATE_NEMO_NOTIFICATION_TO_HAS_FINISHED:
                Notification msgNotification = (Notification) msg.getData().getParcelable("Notification");
                updateNotificationToHasFinished(msgNotification);
            break;
            // mAlbumUploadManager exists only after a logged-in init.
            case BusinessMsg.UPLOAD_ALBUM_FILE: {
                long nemoId = msg.getData().getLong("nemoId");
                String[] filePaths = msg.getData().getStringArray("files");
                mAlbumUploadManager.addNewUploadFile(nemoId,filePaths);
                break;
            }
            case BusinessMsg.DELETE_ALBUM_FILE: {
                long nemoId = msg.getData().getLong("nemoId");
                String recordId = msg.getData().getString("recordId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().deleteAlbumFromNemo(nemoId,recordId,operatorId);
                break;
            }
            case BusinessMsg.DELETE_UPLOAD_FILE: {
                // The upload row is deleted and the activity told, with no payload.
                long id = msg.getData().getLong("Id");
                mDBA.deleteUploadFile(id);
                sendMessage(Msg.Business.BS_DELETE_UPLOAD_FILE,null);
                break;
            }
            case BusinessMsg.RE_UPLOAD_ALBUM_FILE: {
                long uploadId = msg.getData().getLong("uploadId");
                mAlbumUploadManager.reUpload(uploadId);
                break;
            }
            // With no login device, the temporary key is requested for "0".
            case BusinessMsg.QUERY_TMPKEY_REQUEST: {
                UserDevice loginDevice = mDBA.getLoginDevice();
                long deviceId = loginDevice == null? 0 : loginDevice.getId();
                DeviceManager.getInstance().requestTmpKey(deviceId+"");
                break;
            }
            case BusinessMsg.DELETE_HOMELESS_RECORD_FILE: {
                long fileId = msg.getData().getLong("fileId");
                AccountRestApi.getInstance().deleteHomelessVod(fileId);
                break;
            }
            case BusinessMsg.UPDATE_PROMOTION_TO_READ: {
                mDBA.updatePromotion2HasRead();
                sendMessage(Msg.Business.BS_UPDATE_PROMOTION_TO_READ,null);

                break;
            }
            // Sends the partial bandwidth JSON and then the full provision, so the call module
            // receives both.
            case BusinessMsg.UPDATE_LOCAL_CONFIG: {
                setSaveNetMode2Provision(msg.getData().getBoolean("isSaveNetModeOpen"));
                sendProvision();
                break;
            }
            // The same id marks both a VOD file and an album entry read; a non-numeric obj gives
            // -1. arg1 is echoed in the status-change message.
            case BusinessMsg.UPDATE_SHARE_2_HAS_READ: {
                long fileId = CommonUtils2.toLongOrDefault(msg.obj, -1);
                mDBA.updateVodFileReadStatus(fileId, true);
                mDBA.updateAlbumReadStatus(fileId,true);
                sendMessage(Msg.Business.BS_FAMILY_ALBUM_STATUS_CHANGE,msg.arg1,null);
                updateBadge();
                break;
            }
            case BusinessMsg.UPDATE_DESKTOP_BADGE: {
                updateBadge();
                break;
            }
            // Report cases read the login device and user inline. Only REPORT_OPERATION_ACTIVITY
            // and REPORT_UPGRADE_EVENT catch the failure when nobody is logged in.
            case BusinessMsg.REPORT_PROMOTION: {
                eventReportManager.reportPromotion(msg.getData().getString("type"),mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),msg.getData().getString("msgId"));
                break;
            }
            case BusinessMsg.SEND_PUSH_NOTIFICATION_TOKEN: {
                long deviceId = msg.getData().getLong("deviceId");
                sendPushNotificationToken(msg.getData().getString("token"),deviceId);
                break;
            }
            case BusinessMsg.REPORT_SHARE_EVENT: {
                eventReportManager.reportShareEvent(msg.getData().getString("shareType"),mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),msg.getData().getString("shareUrl"));
                break;
            }
            case BusinessMsg.REPORT_OPERATION_ACTIVITY: {
                try {
                    String biztype = msg.getData().getString("biztype");
                    eventReportManager.reportOperationActivity(biztype,msg.getData().getString("type"),mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),msg.getData().getString("msgId"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case BusinessMsg.GET_ADVERT_URL:{
                String urlId = msg.getData().getString("UrlId");
                AccountRestApi.getInstance().fetchAdvertUrl(mBusinessThread,urlId);
                break;
            }
            case BusinessMsg.CLIENT_HAS_NEW_VERSION:{
                sendMessage(Msg.Business.BS_CLIENT_HAS_NEW_VERSION,200,null);
                break;
            }
            case BusinessMsg.REPORT_UPGRADE_EVENT:{
                String upgradeType = msg.getData().getString("upgrade_type");
                try {
                    eventReportManager.reportUpgradeEvent(upgradeType,mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId());
                }catch (Exception e){
                    L.i("BMP","User is not logged when not reporting");
                }
                break;
            }
            case BusinessMsg.UPLOAD_NEMO_AVATAR: {
                long nemoId = msg.getData().getLong("nemoId");
                AccountRestApi.getInstance().uploadNemoAvatar(nemoId,(byte[])msg.obj);
                break;
            }case BusinessMsg.REPORT_VERIFICATION_CODE: {
                eventReportManager.reportVerificationCodeEvent(msg.getData().getString("biztype"),
                        msg.getData().getString("promotedway"), msg.getData().getString("action"),msg.getData().getString("phonenumber"));
                break;
            }
            case BusinessMsg.REPORT_APP_STATUS:{
                eventReportManager.reportAppStatus(msg.getData().getString("status"),mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId());
                break;
            }
            case BusinessMsg.UPDATE_NEMO_NETTOOLE_ADVICE_2_HAS_READ:{
                long id = msg.getData().getLong("nemoId");
                mDBA.updateNemoNettoolAdvice2HasRead(id);
                sendMessage(Msg.Business.BS_NEMO_NETTOOLE_ADVICE_HAS_READ,200,null);
                break;
            }
            case BusinessMsg.UPDATE_NEW_FEATURE:{
                sendMessage(Msg.Business.BS_UPDATE_NEW_FEATURE,200,null);
                break;
            }
            // Re-sending the full provision carries the current location text to the call module.
            case BusinessMsg.BROADCAST_LOCATION:{
                sendProvision();
                break;
            }
            case BusinessMsg.REQUEST_CMR_SHARE_URL:{
                String cmrId = msg.getData().getString("cmrId");
                String type = msg.getData().getString("cmrNumber");
                MeetingManager.getInstance().getCmrShareUrl(cmrId,type);
                break;
            }
            case BusinessMsg.QUERY_CALLURL_INFO_BY_NUMBER:{

                String number = msg.getData().getString("number");
                // The literal "tag" is passed as the request tag.
                MeetingManager.getInstance().getCallUrlInfo(number,"tag");
                break;
            }
            case BusinessMsg.CHECK_ROOM_PWD:{
                String number = msg.getData().getString("number");
                String pwd= msg.getData().getString("pwd");
                boolean isConference= msg.getData().getBoolean("isConference");
                String tag = msg.getData().getString("tag");
                MeetingManager.getInstance().checkConferencePwd(number,pwd,isConference,tag);
                break;
            }case BusinessMsg.SAVE_CALL_RECORD:{
                CallRecord callRecord= (CallRecord)msg.getData().getSerializable("callrecord");
                mDBA.createOrUpdateCallRecord(callRecord);
                sendMessage(Msg.Business.BS_SAVE_RECORD_RESPONSE,0,callRecord);
                break;
            }
            case BusinessMsg.REPORT_CMR_SHARE:{
                String cmrId = msg.getData().getString("cmrId");
                String resultShare = msg.getData().getString("status");
                eventReportManager.reportCmrShare(cmrId,resultShare,mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId());
                break;
            }
            case BusinessMsg.CHANGE_MANAGER: {
                long nemoId = msg.getData().getLong("nemoId");
                long receiverId = msg.getData().getLong("userId");
                // The operator is the current login user, not a bundle value.
                long operatorId = getDbAccessor().getLoginUser().getId();
                AccountRestApi.getInstance().changeManager(nemoId, receiverId, operatorId);
                break;
            }
            case BusinessMsg.QUERY_USER_CMR: {
                long userId = msg.getData().getLong("userId");
                MeetingManager.getInstance().queryUserCmr(userId);
                break;
            }
            // Hand-up, end-speech and hand-down all name the speaker by the login user id with
            // device type SOFT, so they need a stored login response.
            case BusinessMsg.HANDUP:
                MeetingManager.getInstance().handUp(
                        msg.getData().getString("cmrNumber"),
                        mDBA.getLoginResponse().getUserProfile().getId(),
                        DeviceType.SOFT.toString());
                break;
            case BusinessMsg.DELETE_CMR_VOD_FILE:
                MeetingManager.getInstance().deleteCmrVodFile(msg.getData().getString("cmrId"), msg.getData().getLong("favoriteId"), msg.getData().getLong("fileId"));
                break;
            case BusinessMsg.CHECK_RECORDING_PERMISSION:
                MeetingManager.getInstance().getCheckRecordingPermission(msg.getData().getString("confNumber"));
                break;
            case BusinessMsg.CHECK_RECORDING_STORAGE:
                MeetingManager.getInstance().getRecordingStorage(msg.getData().getString("recordingUrl"));
                break;
            case BusinessMsg.END_SPEECH:
                MeetingManager.getInstance().endSpeech(
                        msg.getData().getString("cmrNumber"),
                        mDBA.getLoginResponse().getUserProfile().getId(),
                        DeviceType.SOFT.toString());
                break;
            // Marks every CMR VOD read, then tells the activity and recomputes the badge.
            case BusinessMsg.UPDATE_CMR_VOD_2_HAS_READ:
                mDBA.updateCMRVodReadStatus(true);
                sendMessage(Msg.Business.BS_CMR_VOD_STATUS_CHANGE,null);
                updateBadge();
                break;
            case BusinessMsg.RENAME_RECORD_FILE:{
                long metadataId = msg.getData().getLong("favoriteId");
                long attachmentId = msg.getData().getLong("fileId");
                long operatorId = msg.getData().getLong("operatorId");
                String displayName = msg.getData().getString("displayName");
                MeetingManager.getInstance().renameFavoriteFile(metadataId, displayName, attachmentId,operatorId);
                break;
            }
            case BusinessMsg.QUERY_LIVE_AUDIENCE_COUNT: {
                String liveId = msg.getData().getString("liveId");
                MeetingManager.getInstance().queryLiveAudienceCount(liveId);
                break;
            }
            case BusinessMsg.HANDDOWN:
                MeetingManager.getInstance().handDown(
                        msg.getData().getString("cmrNumber"),
                        mDBA.getLoginResponse().getUserProfile().getId(),
                        DeviceType.SOFT.toString());
                break;
            case BusinessMsg.ANONYMOUS_LOGIN: {
                LoginParams params = (LoginParams)msg.obj;
                InitManager.getInstance().anonymousLogin(mBusinessThread, params);
                break;
            }
            case BusinessMsg.ANONYMOUS_LOGOUT: {
                anonymousLogout();
                break;
            }
            case BusinessMsg.BIND_EMAIL: {
                BindEmailParam emailParam = (BindEmailParam)msg.obj;
                AccountRestApi.getInstance().bindEmail(emailParam);
                break;
            }
            // Passes the SOCKS proxy details to the call module, marked with status 200, for
            // validation.
            case BusinessMsg.UPDATE_SOCKET_DATA:
                sendSocketFiveInvalite(msg.getData().getString("socket_ip"),msg.getData().getInt("socket_port"),
                        msg.getData().getString("socket_account"), msg.getData().getString("socket_pwd"));
                break;
            case BusinessMsg.QUERY_CALLURL_INFO_BY_REMOTEURL:{

                String remoteUrl = msg.getData().getString("remoteUrl");
                MeetingManager.getInstance().getIncomingCallUrlInfo(remoteUrl,mDBA,msg.getData().getString("tag"));
                break;
            }
            case BusinessMsg.SIGN:{
                SignParams signParams = (SignParams) msg.obj;
                InitManager.getInstance().sign(mBusinessThread, signParams);
                break;
            }
            case BusinessMsg.REMOTE_HANGUP:
                // 收到远程hang up
                remoteHangUp();
                break;
            case BusinessMsg.NOTICE_ENDMEETING:
                // 通知结束会议
                noticeEndMeeting();
                break;
            case BusinessMsg.ANONYMOUS_REMOTE_LOGOUT:
                anonymousRemoteLogout();
                break;
            // 找出好友在线状态
            case BusinessMsg.QUERY_CONTACTONLINE:
                ContactManager.getInstance().queryContactOnline(mBusinessThread, msg);
                break;
            case BusinessMsg.QUERY_HANGUP_RESPONSE:
                hangUpResponse();
                break;
            case Msg.Network.NW_CHANGED:
                handleNetworkChange(msg);
                break;
            case Msg.Call.CA_REPORT_CALL_EVENT:
                reportEvent(msg);
                break;
            case Msg.Call.CA_ON_EVENT_REPORT:
                eventReport(msg);
                break;
            case Msg.Call.CA_ON_UPLOAD_FILE:
                onUploadFile(msg);
                break;
            case Msg.Call.CA_AUDIO_DISABLED:
                onAudioDisabled(msg);
                break;
            case Msg.Call.CA_SEND_RECORD: {
                L.i("RAA", "receive call record message in business module");
                Bundle data = msg.getData();
                String remoteUri = data.getString("remoteUri");
                boolean isDialOut = data.getBoolean("isDialOut");
                boolean isAccepted = data.getBoolean("isAccepted");
                // 0: dialed out, 1: accepted incoming, 2: not accepted
                if (isDialOut) {
                    ContactManager.getInstance().uploadCallHistory(remoteUri, CALL_HISTORY_OUTGOING);
                } else if (isAccepted) {
                    ContactManager.getInstance().uploadCallHistory(remoteUri, CALL_HISTORY_ANSWER);
                } else {
                    ContactManager.getInstance().uploadCallHistory(remoteUri, CALL_HISTORY_REJECT);
                }
                // The activity is told the call record changed right after the upload call, with
                // no payload.
                Message notifyMessage = Message.obtain();
                notifyMessage.what = Msg.Business.BS_CALL_RECORD_CHANGED;
                sendMessage2Activity(notifyMessage);
                break;
            }
            case Msg.Business.BS_CDR_RESULT: {
                handleCDRResult(msg);
                break;
            }
            case Msg.Business.BS_RENAME_FAVORITE_RESULT:
                handleRenameFavoriteResponse(msg);
                break;
            case Msg.Business.BS_HOMOLESS_VOD_RESPONSE:
                handleSyncHomelessVodResponse(msg);
                break;
            case Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT:
                handleDeleteHomelessVodFileResponse(msg);
                break;
            case Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE: {
                handleSyncInviteRequestedResponse(msg);
                updateBadge();
                break;
            }
            case Msg.Business.BS_SERVER_CONFIG_RESPONSE:
                // 得到SRV的配置
                handleSrvConfResponse(msg);
                break;
            case Msg.Business.BS_DEVICE_SEEN_RESPONSE:
                // 获取用户的设备信息
                handleSyncDeviceListResponse(msg);
                break;
            case Msg.Business.BS_UNBIND_DEVICE_RESPONSE:
                handleUnBindDeviceResp(msg);
                break;
            case Msg.Business.BS_NEMO_CIRCLE_LOADED:
                handleNemoCircleLoaded(msg);
                break;
            case Msg.Business.BS_ADD_CIRCLE_MEMBER_RESULT:
                handleAddCircleMember(msg);
                break;
            case Msg.Business.BS_OPT_CIRCLE_MEMBER_AUTH:
                handleOptCircleMemberAuth(msg);
                break;
            case Msg.Business.BS_CHANGE_MANAGER_RESULT:
                sendMessage2Activity(msg);
                break;
            case Msg.Business.BS_NEMO_ALBUM_LOADED:
                handleSyncAlbumResponse(msg);
                updateBadge();
                break;
            case Msg.Business.BS_PROMOTION_RESPONSE:
                handleSyncPromotionResponse(msg);
                break;
            case Msg.Business.BS_OPERATION_ACTIVITY_RESPONSE:
                handleOperationActivityResponse(msg);
                break;
            case Msg.Business.BS_GET_ADVERT_URL_RESPONSE:
                handleGetAdvertUrl(msg);
                break;
            case Msg.Business.BS_CMR_RESPONSE:
                handleSyncCmrListResponse(msg);
                break;
            case Msg.Business.BS_QUERY_USER_CMR:
                handleQueryUserCmr(msg);
                break;
            case Msg.Business.BS_ENTERPRISE_CONTACT_RESPONSE:
                handleSyncEnterpriseContact(msg);
                break;
            case Msg.Business.BS_COMMON_RESPONSE: {
                handleCommonResponse(msg);
                break;
            }
            case Msg.Business.BS_QUERY_TMPKEY_RESPONSE:
                handleTmpKey(msg);
                break;
            case Msg.Business.BS_END_SPEECH:
                sendMessage2Activity(msg);
                break;
            case Msg.Business.BS_QUERY_SCHEDULED_MEETINGS_RESPONSE:
                handleQueryScheduledMeetings(msg);
                break;
            // The provision is re-sent only when a fixed debug value differs from the one it
            // holds.
            case Msg.Service.SV_DEBUG_SETTING_CHANGED:
                if (readProvFromPref()) {
                    sendProvision();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void noticeEndMeeting(){
        L.i("BMP", "noticeEndMeeting");
        Message message = Message.obtain();
        message.what = Msg.Business.BS_NOTICE_ENDMEETING;
        sendMessage2Activity(message);
    }

    /**
     * Starts the server-config request. handleSrvConfResponse re-runs init when the reply's data
     * carries need_init_bmp true.
     */
    public void getServerConfig(boolean isFromLoginActivity, boolean needInitBmp){
        AccountRestApi.getInstance().fetchServerConfig(isFromLoginActivity, needInitBmp, mBusinessThread);
    }

    /**
     * vcnumber is read with Bundle.get and cast, so a value of another type would throw; a missing
     * one passes null.
     */
    private void handlegetCopyLinkContent(Message msg) {

        Bundle data = msg.getData();
        String vcnumber = (String) data.get("vcnumber");
        MeetingManager.getInstance().getCopyLinkContent(vcnumber);
    }

    /**
     * On 200, turns the reply into a string map by a JSON round trip and stores each entry in
     * CustomizationPreference, with null values as empty strings, then tells the activity to
     * refresh. Gson reads numbers as doubles, so {"size":3,"logo":"x"} stores "3.0" and "x".
     * Non-200 replies are dropped without any message.
     */
    private void handleCustomizationData(Message msg) {
        if (msg.arg1 == 200) {
            Gson gson = new Gson();
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, Object> reGet = (Map<String, Object>) gson.fromJson(JsonUtils.toJson(msg.obj), map.getClass());
            if (reGet != null) {
                for (String s : reGet.keySet()) {
                    CustomizationPreference.getInstance().putValue("" + s, reGet.get(s) == null ? "" : reGet.get(s).toString());
                }
            }
            sendMessage(Msg.Business.BS_UPDATE_UICUSTOM_DATA, null);
        }
    }

    /**
     * Downloads contact file version i of enterprise s on the io scheduler, maps it through
     * SaveContactFunction to a result code, and handles the code on the main thread. isCanInsert
     * is cleared first and set again on every outcome. The per-user inserted flag is set on code 0
     * and cleared on any error. Code 1011 tells the activity the enterprise is gone; other codes
     * only log.
     */
    private void saveContactDataToDB(int i, String s) {
        L.i("BMP", "savaContactDataToDB called");
        isCanInsert = false;
        // Taken now, so every callback marks the user who started the download.
        final long logonUserId = mDBA.getLoginUser().getId();
        RestManager.getInstance().downloadContactsFile(i, s, FileManager2.getInstance().getContactDir())
                .subscribeOn(Schedulers.io()).map(new SaveContactFunction(BusinessModuleProcessor.this, mDBA, logonUserId)).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Integer>("getEnterpriseContactAllData") {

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
                // The activity hears of the insert before the login check, so it is told even if
                // nobody is logged in when the code arrives.
                if (code == 0) {
                    Message message = Message.obtain(null, Msg.Business.BS_INSTERT_CONTACT_DATA_TODB);
                    sendMessage2Activity(message);
                    //登录的用户修改
                    if (mDBA.getLoginUser() == null) {
                        return;
                    }
                    ContactStatePreference.getInstance().setDataInserted(logonUserId, true);
                } else if (code == 1011) {
                    BusinessModuleProcessor.this.sendMessage(Msg.Business.BS_DELETE_ENTERPRIS, null);
                } else if (code == 1013) {
                    L.i("BMP", "not handle code 1013");
                } else {
                    L.i("BMP", "not handle code 1013");
                }
                isCanInsert = true;
            }
        });

    }

    /**
     * Looks for the mail-validated marker anywhere in the raw text. On a match, the stored profile
     * is marked validated and the login response saved back.
     */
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

    /**
     * Acts only when the network is up and checkNeedLogin returns false. It re-sends the bandwidth
     * limits for the new network type and the full provision. On Wi-Fi, it also starts a log
     * upload when an earlier request set the console flag.
     */
    private void handleNetworkChange(Message msg) {
        NetworkState state = (NetworkState) msg.obj;
        boolean isLogin = mDBA.checkNeedLogin();
        if (state.isActive() && !isLogin) {
            if (state.getType() == NetworkState.NetworkType.MOBILE) {
                setSaveNetMode2Provision(localConfigPreference.getNetMode());
            } else {
                setSaveNetMode2Provision(false);
            }
            sendProvision();
            // The console flag is set by the upload-log notice in onBusinessNotification, so that
            // request's logs go out once Wi-Fi is up.
            if (state.getType() == NetworkState.NetworkType.WIFI) {//WiFi上传日志
                UploadLogUtil uploadLogUtil = new UploadLogUtil(null, null, UrlManager.getInstance()
                        .getDebugLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);
                if (UploadLogUtil.isUploadfromNconsole()) {
                    uploadLogUtil.startSendCommands("Log From Nconsole", true, true);
                }
            }
        }
    }

    /**
     * On devices whose maker is Xiaomi nothing happens here; elsewhere the desktop badge is set to
     * the stored unread count.
     */
    private void updateBadge() {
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

    /**
     * On 200 with a user member, records that user's membership of the nemo's circle with the
     * privacy value from the reply; the reply is forwarded either way. The circle is the stored
     * one whose nemo id matches; if none matches, the membership is saved without a circle. With
     * several privacy rules, the last one wins.
     */
    private void handleAlbumUploading(Message msg) {
        if (msg.arg1 == 200) {
            NemoCircleOptRestData data = (NemoCircleOptRestData) msg.obj;
            if (data != null && data.getMemberType().equalsIgnoreCase("user")) {
                UserProfile sUser = mDBA.getContactById(data.getMemberId());
                UserNemoCircle userCircle = new UserNemoCircle();
                userCircle.setUser(sUser);

                List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(data.getNemoId());
                for (NemoCircle circle : circles) {
                    if (circle.getNemo().getId() == data.getNemoId()) {
                        userCircle.setCircle(circle);
                        break;
                    }
                }

                CommunityRules[] rules = data.getRules();
                for (CommunityRules rule : rules) {
                    if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                        userCircle.setPrivacy(rule.getAuthValue());
                    }
                }

                mDBA.createOrUpdateUserNemoCircle(userCircle);
            }
        }

        sendMessage2Activity(msg);
    }

    /**
     * Message.obtain(msg) gives the call module its own copy, since a message dispatched by the
     * looper is recycled once handling returns.
     */
    private void handleCDRResult(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.CALL_MODULE, Message.obtain(msg));
    }

    /**
     * On 200, writes the new privacy value to the user's or device's row in the circle whose nemo
     * matches. Member types other than user and nemo change nothing. The reply is forwarded either
     * way.
     */
    private void handleOptCircleMemberAuth(Message msg) {
        if (msg.arg1 == 200) {
            NemoCircleOptRestData data = (NemoCircleOptRestData) msg.obj;
            if (data != null) {
                if (data.getMemberType().equalsIgnoreCase("user")) {
                    UserProfile sUser = mDBA.getContactById(data.getMemberId());

                    List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(data.getNemoId());
                    for (NemoCircle circle : circles) {
                        if (circle.getNemo().getId() == data.getNemoId()) {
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

    /**
     * On 200, the config is stored under fixed id 1 and probes run for each test entry that has an
     * address and expected result. Then UrlManager and the provision are refreshed, PSTN numbers
     * saved and the activity told; init re-runs when need_init_bmp is set. On failure the activity
     * gets the code with arg1 0 and the original data.
     */
    private void handleSrvConfResponse(Message msg) {
        Message message = null;
        if (msg.arg1 == 200) {
            ServerConfigResponse srvConfig = (ServerConfigResponse) msg.obj;
            srvConfig.setId(1L);

            // Raised before the probes, so all probes of one reply share a number; the first reply
            // gives 0.
            sequence ++;
            ArrayList<ConnectTest> connetTestList = srvConfig.getConnetTest();
            if(connetTestList != null && connetTestList.size() > 0){
                for (int i = 0; i < connetTestList.size(); i++) {
                    ConnectTest connectTest = connetTestList.get(i);
                    String addr = connectTest.getAddr();
                    int timeout = connectTest.getTimeout();
                    if (addr != null && connectTest.getTestDataBean() != null && connectTest.getTestDataBean().getResult() != null) {
                        L.i("BMP", "handleSrvConfResponse addr:" + addr );
                        DeviceManager.getInstance().detectNetwork(addr, timeout, connectTest.getTestDataBean().getResult(), sequence);
                    }
                }
            }
            mDBA.saveServerConfigResp(srvConfig);

            UrlManager.setServerConfig(JsonUtils.fromJson(JsonUtils.toJson(srvConfig), NetServerConfig.class));
            setRTCSDKConfig();

            new PstnNumberManager(mContext).savePSTN();
            message = Message.obtain(null, Msg.Business.BS_SERVER_CONFIG_RESPONSE);
            message.arg1 = msg.arg1;
            message.setData(msg.getData());
            sendMessage2Activity(message);

            boolean shouldInitBMP = msg.getData().getBoolean("need_init_bmp", false);
            L.i("BMP", "shouldInitBMP ::" + shouldInitBMP);
            // Re-running init now that the login and config are stored performs the full logged-in
            // setup.
            if (shouldInitBMP){
                init(mBusinessThread);
            }
        } else {
            message = Message.obtain(null, Msg.Business.BS_SERVER_CONFIG_RESPONSE);
            message.setData(msg.getData());
            sendMessage2Activity(message);
        }
    }

    /**
     * arg2 holds the original reply code and arg1 the status; the pair is re-sent to the activity
     * under that code. Bind replies also start a device-list refresh, whatever the status.
     */
    private void handleCommonResponse(Message msg) {
        if (msg.arg2 == Msg.Business.BS_BIND_DEVICE_RESPONSE
                || msg.arg2 == Msg.Business.BS_BIND_DEVICE_BY_CODE_RESPONSE || msg.arg2 == Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE) {
            ContactManager.getInstance().getDeviceList(mBusinessThread);
        }

        sendMessage(msg.arg2, msg.arg1, msg.obj);
    }

    /**
     * On success the removed id goes to handleRemoveKeyEvent, which batches its device and deletes
     * the event; the reply is forwarded either way.
     */
    private void handleRemoveMetadataResp(Message msg) {
        if (msg.arg1 == 200) {
            handleRemoveKeyEvent((Long) msg.obj);
        }

        sendMessage(Msg.Business.BS_REMOVE_METADATA, msg.arg1, msg.obj);
    }

    /**
     * On success the stored VOD gets the new public URL, and a copy of the whole reply, bundle
     * included, goes to the activity. On failure only code, status and obj are sent.
     */
    private void handleGenVodPublicUrl(Message msg) {
        if (msg.arg1 == 200) {
            String publicUrl = msg.getData().getString("publicUrl");
            long vodFileId = msg.getData().getLong("vodFileId");
            long favoriteId = msg.getData().getLong("favoriteId");
            mDBA.updateVodPublicUrl(favoriteId, vodFileId, publicUrl);

            sendMessage2Activity(android.os.Message.obtain(msg));
        } else  {
            sendMessage(Msg.Business.BS_GEN_VOD_PUBLIC_URL, msg.arg1, msg.obj);
        }
    }

    /**
     * On success the reply goes to the activity and a got_sharing_url report is sent for the room,
     * which needs a login. Failures send code, status and obj.
     */
    private void handleCmrShareUrl(Message msg) {
        if (msg.arg1 == 200) {
            String cmrId = msg.getData().getString("cmrId");
            sendMessage2Activity(msg);

            eventReportManager.reportCmrShare(cmrId, "got_sharing_url",
                    mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());

        } else {
            sendMessage(Msg.Business.BS_REQUEST_CMR_SHARE_URL, msg.arg1, msg.obj);
        }
    }

    /**
     * Same pattern as the public-URL handler, here storing the new name for the file.
     */
    private void handleUpdateFavoName(Message msg) {
        if (msg.arg1 == 200) {
            long vodFileId = msg.getData().getLong("fileId");
            String newName = msg.getData().getString("displayName");
            mDBA.updateVodDisplayName(vodFileId, newName);

            sendMessage2Activity(android.os.Message.obtain(msg));
        } else {
            sendMessage(Msg.Business.BS_UPDATE_FAVO_NAME, msg.arg1, msg.obj);
        }
    }

    /**
     * Same pattern, here clearing the stored public URL to null.
     */
    private void handleRemoveVodPublicUrl(Message msg) {
        if (msg.arg1 == 200) {
            long vodFileId = msg.getData().getLong("vodFileId");
            long favoriteId = msg.getData().getLong("favoriteId");
            mDBA.updateVodPublicUrl(favoriteId, vodFileId, null);

            sendMessage2Activity(android.os.Message.obtain(msg));
        } else {
            sendMessage(Msg.Business.BS_REMOVE_VOD_PUBLIC_URL, msg.arg1, msg.obj);
        }
    }

    /**
     * On success removes the device, its notifications and album entries, tells the activity, then
     * asks it to reload contacts and devices.
     */
    private void handleUnBindDeviceResp(Message msg) {
        if (msg.arg1 == 200) {
            long deviceId = (Long) msg.obj;
            mDBA.removeDevice(deviceId);
            mDBA.deleteNotificationByNemoId(deviceId);
            mDBA.deleteFamilyAlbumByNemoId(deviceId);
            sendMessage(Msg.Business.BS_UNBIND_DEVICE_RESPONSE, 200, msg.obj);
            sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, 200, null);
        } else {
            sendMessage(Msg.Business.BS_UNBIND_DEVICE_RESPONSE, msg.arg1, msg.obj);
        }
    }

    /**
     * Like unbinding, but the nemo's notifications are left in place.
     */
    private void handleExitCircleResp(Message msg) {
        if (msg.arg1 == 200) {
            long nemoId = (Long) msg.obj;
            mDBA.removeDevice(nemoId);
            mDBA.deleteFamilyAlbumByNemoId(nemoId);
            sendMessage(Msg.Business.BS_EXIT_CIRCLE_RESPONSE, 200, msg.obj);
            sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, 200, null);
        } else {
            sendMessage(Msg.Business.BS_EXIT_CIRCLE_RESPONSE, msg.arg1, msg.obj);
        }
    }

    /**
     * On success deletes the contact and its related data, then asks for a reload; failures
     * forward obj.
     */
    private void handleRemoveFriendResponse(Message msg) {
        if (msg.arg1 == 200) {
            removeLocalFriend((Long) msg.obj);
            sendMessage(Msg.Business.BS_REMOVE_FREND_RESPONSE, 200, null);
            sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, 200, null);
        } else {
            sendMessage(Msg.Business.BS_REMOVE_FREND_RESPONSE, msg.arg1, msg.obj);
        }
    }

    private void removeLocalFriend(long contactId) {
        mDBA.deleteContactRelatedData(contactId);
    }

    /**
     * arg1 is a string resource id for the prompt. The prompt is stored, the activity gets the
     * same arg1 and arg2, and then logout runs.
     */
    private void handleWebSocketKickedOut(Message msg) {
        String kickedOutPrompt = mContext.getResources().getString(msg.arg1);
        updateUserKickedOutPrompt(kickedOutPrompt);
        sendMessage(Msg.Push.WS_KICKED_OUT, msg.arg1, msg.arg2, null);
        logout();
    }

    private void handleMustUpdate(Message msg) {
        sendMessage(Msg.Push.WS_MUST_UPDATE, msg.arg1, msg.arg2, null);
    }

    /**
     * On success msg.obj is [recording file id, VOD id]: the file is deleted, the VOD's
     * auto-record favourite mark removed, and the file id returned as obj. Failures return obj
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    public void handleDeleteRecordFileResponse(Message msg) {

        if (msg.arg1 == 200) {
            ArrayList<Long> paras = (ArrayList<Long>) msg.obj;
            long rcFileId = paras.get(0).longValue();
            long vodId = paras.get(1).longValue();
            mDBA.deleteVodFile(rcFileId);
            mDBA.removeAutoRecordEventFavoritieStatus(vodId);
            sendMessage(Msg.Business.BS_DELETE_RECORD_FILE_RESULT, msg.arg1, rcFileId);
            return;
        } else {
            sendMessage(Msg.Business.BS_DELETE_RECORD_FILE_RESULT, msg.arg1, msg.obj);
        }
    }

    /**
     * obj is [favoriteId, fileId, displayName]. Only the favourite's name is stored, and the reply
     * goes back under its own code with obj unchanged.
     */
    @SuppressWarnings("unchecked")
    public void handleRenameFavoriteResponse(Message msg) {

        if (msg.arg1 == 200) {

            ArrayList<Object> paras = (ArrayList<Object>) msg.obj;
            long favoriteId = (Long) paras.get(0);
            long fileId = (Long) paras.get(1);
            String displayName = (String) paras.get(2);

            mDBA.updateFavoriteDisplayName(favoriteId, displayName);
        }
        sendMessage(msg.what, msg.arg1, msg.obj);
    }

    /**
     * obj is [file id, event id, call id]; non-numeric ids become 0, and only the file row is
     * deleted.
     */
    @SuppressWarnings("unchecked")
    public void handleDeleteCMRVodResponse(Message msg) {

        if (msg.arg1 == 200) {

            ArrayList<Object> paras = (ArrayList<Object>) msg.obj;
            long fileId = CommonUtils2.toLongOrDefault(paras.get(0), 0L);
            long evnetIdInServer = CommonUtils2.toLongOrDefault(paras.get(1), 0L);
            String callId = (String) paras.get(2);

            mDBA.deleteVodFile(fileId);
            sendMessage(Msg.Business.BS_DELETE_CMR_VOD_RESULT, msg.arg1, fileId);
        } else {
            sendMessage(Msg.Business.BS_DELETE_CMR_VOD_RESULT, msg.arg1, msg.obj);
        }
    }

    /**
     * obj is a single file id; the file is deleted by that id and the id returned.
     */
    public void handleDeleteHomelessVodFileResponse(Message msg) {
        if (msg.arg1 == 200) {
            long rcFileIds = (Long) msg.obj;
            mDBA.deleteVodFileByFileId(rcFileIds);
            sendMessage(Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT, msg.arg1, rcFileIds);
        } else {
            sendMessage(Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT, msg.arg1, msg.obj);
        }
    }

    /**
     * Prefers the stored contact to the server's copy. A stored contact with state 1 is sent with
     * state 0, and other states are kept; a contact not stored always gets state 0. Example:
     * stored state 1 gives 0, while stored state 2 stays 2.
     */
    private void handleQueryUserResponse(Message msg) {
        if (msg.arg1 == 200) {
            UserProfile contact = ((UserProfile) msg.obj);
            UserProfile accountsInfo = mDBA.getContactById(contact.getId());

            UserProfile result = contact;
            if(accountsInfo != null){
                if(accountsInfo.getState() == 1){
                    accountsInfo.setState(0);
                }
                result = accountsInfo;
            }else{
                result.setState(0);
            }

            sendMessage(Msg.Business.BS_QUERY_USER_RESPONSE, 200, result);
        } else {
            sendMessage(Msg.Business.BS_QUERY_USER_RESPONSE, msg.arg1, msg.obj);
        }
    }

    private void handleQueryNemoNumberResp(Message msg) {
        if (msg.arg1 == 200) {
            sendMessage(Msg.Business.BS_QUERY_NEMO_BY_NUMBER, 200, (SimpleNemoInfo) msg.obj);
        } else {
            sendMessage(Msg.Business.BS_QUERY_NEMO_BY_NUMBER, msg.arg1, msg.obj);
        }
    }

    private void hanleGetCallUrlInfoResp(Message msg) {
        sendMessage2Activity(msg);
    }

    /**
     * On success stores the room password for the dialed number; the reply is forwarded either
     * way.
     */
    private void hanleCheckNumberPwd(Message msg) {
        if (msg.arg1 == 200) {
            CallRecord callRecord = (CallRecord) msg.obj;
            mDBA.updateCallRecordPwd(callRecord.getDailNumber(), callRecord.getRoompwd());
        }
        sendMessage2Activity(msg);
    }

    /**
     * A displayName in the bundle means the favourite was set, so the key event and its favourite
     * link are updated. The activity always gets [favoriteId, fileId], with arg2 set to fileId
     * cast to int, which keeps only its low 32 bits (4294967297 gives 1).
     */
    private void handleSetFavorityResponse(Message msg) {

        long favoriteId = msg.getData().getLong("favoriteId");
        long fileId = msg.getData().getLong("fileId");
        String displayName = msg.getData().getString("displayName");
        boolean openToCircle = msg.getData().getBoolean("openToCircle");

        if(displayName != null ){
            mDBA.updateKeyNemoEvent(fileId, displayName, openToCircle);

            mDBA.updateEventFavorities(favoriteId,fileId,true);
        }

        List<Long> paras = new ArrayList<Long>();
        paras.add(favoriteId);
        paras.add(Long.valueOf(fileId));

        sendMessage(Msg.Business.BS_SET_FAVORITY_RESPONSE, msg.arg1, (int) fileId, paras);
    }

    /**
     * Server files are saved as already read. A successful empty list sends nothing and a failure
     * forwards obj. The loaded flag is set in every case, so checkDataLoaded reports true after a
     * failed sync too.
     */
    private void handleSyncRecordingListResponse(Message msg) {
        if (msg.arg1 == 200) {
            List<VodFile> vodFiles = msg.getData().getParcelableArrayList("business.response.list.data");
            if (vodFiles != null && vodFiles.size() > 0) {
                for (VodFile vf : vodFiles) {
                    vf.setHasRead(true);
                }
                mDBA.saveFavoriteFiles(vodFiles);
                sendMessage(Msg.Business.BS_RECORDING_FILE_RESPONSE_SYNC, msg.arg1, null);
            }
        } else {
            sendMessage(Msg.Business.BS_RECORDING_FILE_RESPONSE_SYNC, msg.arg1, msg.obj);
        }

        dataRecorder.setLoaded(DataLoadedRecorder.RECORDING_FILES);
    }

    /**
     * Same as the recording list, but saving CMR VODs; the obj on success is not used and no
     * loaded flag is set.
     */
    private void handleSyncCMRVodResponse(Message msg) {

        if (msg.arg1 == 200) {
            String cnid = (String)msg.obj;
            List<VodFile> vods = msg.getData().getParcelableArrayList(
                    "business.response.list.data");

            if (vods != null && vods.size() > 0) {
                for (VodFile vod : vods) {
                    vod.setHasRead(true);
                }
                mDBA.saveCMRVods(vods);
                sendMessage(Msg.Business.BS_CMR_VOD_RESPONSE, msg.arg1, null);
            }
        } else {
            sendMessage(Msg.Business.BS_CMR_VOD_RESPONSE, msg.arg1, msg.obj);
        }
    }

    /**
     * A successful empty list still sends the sync message, unlike the two handlers above.
     */
    private void handleSyncHomelessVodResponse(Message msg) {

        if (msg.arg1 == 200) {
            List<VodFile> homelessVods = msg.getData().getParcelableArrayList(
                    "business.response.list.data");

            for (VodFile vod : homelessVods) {
                vod.setHasRead(true);
            }
            mDBA.saveFavoriteFiles(homelessVods);
            sendMessage(Msg.Business.BS_HOMOLESS_VOD_RESPONSE_SYNC, msg.arg1, null);
        } else {
            sendMessage(Msg.Business.BS_HOMOLESS_VOD_RESPONSE_SYNC, msg.arg1, msg.obj);
        }
    }


    /**
     * On success, a null promotion means none is active: all are deleted and the activity is told
     * to stop showing one. A promotion without an activity URL is ignored without a reply.
     * Otherwise promotions with other start times are deleted and this one stored.
     */
    private void handleSyncPromotionResponse(Message msg) {
        if (msg.arg1 == 200) {
            Promotion promotion = (Promotion) msg.obj;
            if(promotion == null){
                mDBA.deleteAllPromotions();
                Message messageToActivity = Message.obtain();
                messageToActivity.obj = null;
                messageToActivity.what = Msg.Business.BS_STOP_PROMOTION;
                sendMessage2Activity(messageToActivity);

            }else{
                if (TextUtils.isEmpty(promotion.getActivityUrl())) {
                    return;
                }

                mDBA.deleteOtherPromotionsExclude(promotion.getStartTime());
                mDBA.createOrUpdatePromotion(promotion);

                sendMessage(Msg.Business.BS_PROMOTION_RESPONSE, msg.arg1, promotion);
            }
        } else {
            sendMessage(Msg.Business.BS_PROMOTION_RESPONSE, msg.arg1, msg.obj);
        }
    }

    /**
     * Failures are dropped. Successes take the same path as pushed operation activities, but
     * without the received report.
     */
    private void handleOperationActivityResponse(Message msg) {
        if (msg.arg1 == 200) {
            List<OperationActivity> activities = msg.getData().getParcelableArrayList(
                    "business.response.list.data");
            handleOperationActivity(false, msg, activities);
        }
    }


    /**
     * For each item: a welcome item with deleted status removes the stored record and image. With
     * normal status it stores the item and downloads image1, but only when no record exists or the
     * operation id differs. Layer items work the same way but tell the activity instead of
     * downloading. Items from a push are reported as received first. Other types or statuses are
     * ignored, and an empty or null list does nothing.
     */
    private void handleOperationActivity(boolean isFromNotification, Message msg,
                                         List<OperationActivity> activities) {

        if(activities == null || activities.size() ==0){
            return;
        }
        for (OperationActivity item : activities) {

            if (item.getType() == OperationActivity.OperationActivityType.WELCOME.getType()) {

                if (item.getStatus() == OperationActivity.OperationActivityStatus.DELETED.getValue()) {

                    mDBA.deleteWelcomeOperation();
                    welcomeImageManager.deleteWelcomeFile();

                } else if (item.getStatus() == OperationActivity.OperationActivityStatus.NORMAL.getValue()) {

                    if (isFromNotification) {
                        eventReportManager
                                .reportOperationActivity(
                                        "welcome",
                                        "received",
                                        mDBA.getLoginDevice().getId(),
                                        mDBA.getLoginUser().getId(),
                                        item.getId());
                    }
                    WelcomeOperation welcomeOperation = mDBA.queryWelcomeOperation();
                    WelcomeOperation itemOperation = new WelcomeOperation(item);
                    if (welcomeOperation == null) {

                        mDBA.createOrUpdateWelcomeOperation(itemOperation);
                        // A malformed image URL is logged, and the record stays stored without an
                        // image.
                        try {
                            welcomeImageManager.downloadWelcomeImage(
                                    new URL(itemOperation.getImage1()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (!welcomeOperation.getOperationId().equals(
                                itemOperation.getOperationId())) {
                            mDBA.deleteWelcomeOperation();
                            mDBA.createOrUpdateWelcomeOperation(itemOperation);
                            try {
                                welcomeImageManager.downloadWelcomeImage(new URL(itemOperation.getImage1()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (item.getType() == OperationActivity.OperationActivityType.LAYER.getType()) {

                if (item.getStatus() == OperationActivity.OperationActivityStatus.DELETED.getValue()) {
                    mDBA.deleteLayerOperation();
                } else if (item.getStatus() == OperationActivity.OperationActivityStatus.NORMAL.getValue()) {

                    if (isFromNotification) {
                        eventReportManager
                                .reportOperationActivity("layer", "received", mDBA.getLoginDevice()
                                        .getId(), mDBA.getLoginUser().getId(), item.getId());
                    }
                    LayerOperation layerOperation = mDBA.queryLayerOperation();
                    LayerOperation operation = new LayerOperation(item);

                    if (layerOperation == null) {
                        mDBA.createOrUpdateLayerOperation(operation);
                        sendMessage(Msg.Business.BS_LAYER_OPERATION_RESPONSE, msg.arg1, operation);

                    } else {
                        if (!layerOperation.getOperationId().equals(operation.getOperationId())) {
                            mDBA.deleteLayerOperation();
                            mDBA.createOrUpdateLayerOperation(operation);
                            sendMessage(Msg.Business.BS_LAYER_OPERATION_RESPONSE, msg.arg1, operation);
                        }
                    }
                }
            }

        }


    }

    /**
     * Each event keeps the played flag of its stored copy and is marked favourite when its
     * favourite id is positive; the list is then saved through updatedAllKeyEvents. Failures and
     * empty lists send nothing.
     */
    private void handleSyncNemoKeyEventsResponse(Message msg) {
        if (msg.arg1 == 200) {
            ArrayList<String> events                       = msg.getData()
                    .getStringArrayList(
                            "business.response.list.data");

            if (events != null && events.size() > 0) {
                KeyNemoEvent keyEvent;
                List<KeyNemoEvent> keyEventList = new ArrayList<KeyNemoEvent>();
                for (String event : events) {
                    keyEvent = JsonUtils.fromJson(event, KeyNemoEvent.class);
                    KeyNemoEvent queriedEvent = mDBA.queryKeyEventById(keyEvent.getFileId());
                    if (queriedEvent != null) {
                        keyEvent.setPlayed(queriedEvent.isPlayed());
                    }
                    keyEvent.setFavority(keyEvent.getFavoriteId() > 0);
                    keyEventList.add(keyEvent);
                }
                mDBA.updatedAllKeyEvents(keyEventList);
                sendMessage(Msg.Business.SYNC_NEMO_KEY_EVENTS_RESP, msg.arg1, null);
            }
        }
    }


    /**
     * Rebuilds one nemo's circle: other circles of that nemo are deleted and this circle's data
     * cleared. Then the manager, nemo, circle and each user and device membership are written with
     * their privacy rule. Stored contacts and devices are reused, and missing ones are created
     * from the reply. The nemo device is always saved with seen set. Failures send nothing.
     */
    private void handleNemoCircleLoaded(Message msg) {
        L.i("BMP", "handleNemoCircleLoaded enter");

        if (msg.arg1 == 200) {

            NemoCircleRestData circle = (NemoCircleRestData) msg.obj;
            // delete old circles
            List<NemoCircle> nemoCircles = mDBA.queryNemoCircleByDeviceId(circle.getNemo().getId());
            for (NemoCircle oldCircle : nemoCircles) {
                // Keeps only the circle in the reply, so here the nemo ends with at most that one
                // circle.
                if (oldCircle.getId() != circle.getId()) {
                    mDBA.deleteNemoCircle(oldCircle);
                }
            }

            NemoCircle dbCircle = new NemoCircle();
            dbCircle.setId(circle.getId());
            dbCircle.setManager(circle.getManager());
            dbCircle.setNemo(circle.getNemo());

            // 先删除一下再存
            mDBA.deleteNemoCircleData(dbCircle.getId(), false);

            UserProfile manager = null;

            if (mDBA.getContactById(dbCircle.getManager().getId()) == null) {
                manager = dbCircle.getManager();
                mDBA.createOrUpdateContact(manager);
            }

            UserDevice device = mDBA.getDeviceById(dbCircle.getNemo().getId());

            if (device == null) {
                device = dbCircle.getNemo();
            }
            device.setSeenDevice(true);
            mDBA.createOrUpdateDevice(device);

            mDBA.createOrUpdateNemoCircle(dbCircle);

            if (circle.getUsers() != null) {
                for (CommunityUser user : circle.getUsers()) {
                    UserProfile profile = mDBA.getContactById(user.getUser().getId());
                    if (profile == null) {
                        profile = user.getUser();
                        mDBA.createOrUpdateContact(profile);
                    }

                    UserNemoCircle userNemoCircle = new UserNemoCircle();
                    userNemoCircle.setUser(profile);
                    userNemoCircle.setCircle(dbCircle);
                    for (CommunityRules rule : user.getRules()) {

                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            userNemoCircle.setPrivacy(rule.getAuthValue());
                        }
                    }
                    mDBA.createOrUpdateUserNemoCircle(userNemoCircle);
                }
            }

            if (circle.getNemos() != null) {
                for (CommunityNemo nemo : circle.getNemos()) {

                    UserDevice userDevice = mDBA.getDeviceById(nemo.getNemo().getId());
                    if (userDevice == null) {
                        userDevice = nemo.getNemo();
                        mDBA.createOrUpdateDevice(userDevice);
                    }

                    DeviceNemoCircle nemoCircle = new DeviceNemoCircle();
                    nemoCircle.setDevice(userDevice);
                    nemoCircle.setCircle(dbCircle);
                    nemoCircle.setAdminDisplayName(nemo.getAdminDisplayName());
                    nemoCircle.setNemoNumber(nemo.getNemoNumber());

                    for (CommunityRules rule : nemo.getRules()) {
                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            nemoCircle.setPrivacy(rule.getAuthValue());
                        }
                    }

                    mDBA.createOrUpdateDeviceNemoCircle(nemoCircle);
                }
            }

            sendMessage(Msg.Business.BS_NEMO_CIRCLE_LOADED, 200, null);
        }

        L.i("BMP", "handleNemoCircleLoaded exit");
    }

    /**
     * arg2 is the nemo id. Each album is built from the reply and marked read, its items are
     * linked back to it, and everything is saved together with the raw reply. Empty lists and
     * failures send nothing.
     */
    private void handleSyncAlbumResponse(Message msg) {
        L.i("BMP", "handleNemoAlbumLoaded enter");
        if (msg.arg1 == 200) {
            List<AlbumRestData> albumList                  = (ArrayList<AlbumRestData>) msg.obj;
            int                 nemoId = msg.arg2;
            if (albumList != null && albumList.size() > 0) {
                List<Album>         albums = new ArrayList<Album>();
                for (AlbumRestData albumRestData : albumList) {
                    Album album = new Album();
                    album.setRecordid(albumRestData.getRecordid());
                    album.setChannel(albumRestData.getChannel());
                    album.setNemoid(nemoId);
                    album.setOperator(albumRestData.getOperator());
                    album.setCount(albumRestData.getCount());
                    album.setTimestamp(albumRestData.getTimestamp());
                    album.setHasRead(true);

                    for (AlbumItem albumItem : albumRestData.getItems()) {
                        albumItem.setRecordid(albumRestData.getRecordid());
                        albumItem.setAlbum(album);
                    }

                    albums.add(album);
                }
                mDBA.saveAlbumsFromApi(nemoId, albums, albumList);

                sendMessage(Msg.Business.BS_NEMO_ALBUM_LOADED, 200, null);
            }
        }
        L.i("BMP", "handleNemoAlbumLoaded exit");
    }

    /**
     * On success deletes the album by record id; the reply is forwarded either way.
     */
    public void handleDeleteAlbumFromNemoResponse(Message msg) {
        if (msg.arg1 == 200) {
            String recordId = (String) msg.obj;
            mDBA.deleteAlbum(recordId);
        }
        sendMessage(Msg.Business.BS_DELETE_ALBUM_FROM_NEMO, msg.arg1, msg.obj);
    }

    /**
     * Only successes reach the activity.
     */
    public void handleGetAdvertUrl(Message msg) {
        if (msg.arg1 == 200) {
            sendMessage(Msg.Business.BS_GET_ADVERT_URL_RESPONSE, msg.arg1, msg.obj);
        }
    }

    /**
     * Acts only on an album already stored, and sends that stored album as obj.
     */
    private void handleDeleteAlbumFromNemoByNotification(NotificationContent notificationContent) {
        Album album = mDBA.queryAlbumByRecordId(notificationContent.getRecordid());
        if (album != null) {
            mDBA.deleteAlbum(album.getRecordid());
            sendMessage(Msg.Business.BS_DELETE_ALBUM_FROM_NEMO, 200, album);
        }
    }

    /**
     * Keeps the last enableAutoRecord and nemoType values among the pairs. If either is non-empty
     * and a config is stored for the nemo, only the non-empty ones are set, and the config is
     * saved and sent to the activity. Example: pairs [enableAutoRecord=true, other=x] change
     * auto-record only. A nemo with no stored config is skipped.
     */
    private void handleChangeNemoConfig(NotificationContent notificationContent) {
        List<ChangeNemoConfigData.KVConfig> config            = notificationContent.getConfig();
        String                              enableAutoRecord = "";
        String                              nemoType         = "";
        for (ChangeNemoConfigData.KVConfig item : config) {
            if (item.getName().equals("enableAutoRecord")) {
                enableAutoRecord = item.getValue();
            }
            if (item.getName().equals("nemoType")) {
                nemoType = item.getValue();
            }
        }

        if (!TextUtils.isEmpty(enableAutoRecord) || !TextUtils.isEmpty(nemoType)) {

            Config cfg = mDBA.getDeviceConfig(notificationContent.getNemoId());
            if (cfg != null) {
                if (!TextUtils.isEmpty(enableAutoRecord)) {
                    cfg.setEnableAutoRecord(enableAutoRecord);
                }
                if (!TextUtils.isEmpty(nemoType)) {
                    cfg.setNemoType(nemoType);
                }
                mDBA.createOrUpdateUserDeviceConfig(cfg);

                Message message = Message.obtain();
                message.obj = cfg;
                message.what = Msg.Business.BS_CHANE_NEMO_CONFIG;
                sendMessage2Activity(message);
            }


        }
    }

    public boolean isMyCMRNumber(String number) {
        return mDBA.isMyCMRNumber(number);
    }


    /**
     * Stores the advice through saveNemoNettoolAdviceWithDeleteOldByNemoId and tells the activity,
     * with no payload.
     */
    public void handleNemoNettoolAdvice(NotificationContent notificationContent) {

        NemoNettoolAdvice advice = new NemoNettoolAdvice();
        advice.setId(notificationContent.getAdviceId());
        advice.setAdviceType(notificationContent.getAdviceType());
        advice.setNemoId(notificationContent.getNemoId());
        advice.setCreateTime(advice.getCreateTime());

        mDBA.saveNemoNettoolAdviceWithDeleteOldByNemoId(advice);

        sendMessage(Msg.Business.BS_NEMO_NETTOOLE_ADVICE,null);

    }

    /**
     * Stores the pushed album with its items, then deletes the matching upload record and marks
     * its local files for deletion when the VM exits; errors in that cleanup are ignored. When
     * another user added the record, a bar message names them, or a generic someone, with the item
     * count.
     */
    private void handleAddAlbumRecord(NotificationContent notificationContent) {


        Album album = AlbumDataBuilder.buildAlbum(notificationContent);
        List<AlbumItem> albumItems = AlbumDataBuilder
                .buildAlbumItems(album, notificationContent);

        // save db
        mDBA.createOrUpdateAlbumAndItems(false, album, albumItems);

        mDBA.getLoginResponse();

        // delete upload record;
        try {
            UploadFile uploadFile = mDBA.queryUploadFile(album.getNemoid(), album.getRecordid());
            if (uploadFile != null) {
                List<String> files = uploadFile.getUploadFiles();
                for (String f : files) {
                    File file = new File(f);
                    file.deleteOnExit();
                }
                mDBA.deleteUploadFile(album.getNemoid(), album.getRecordid());
            }
        }catch(Exception e){
            // failures while cleaning up upload records are ignored
        }

        if (album.getOperator() != mDBA.getLoginUser().getId()) {

            UserProfile userProfile = mDBA.getContactById(album.getOperator());

            String resultStr = "";
            if (userProfile != null) {
                resultStr = userProfile.getDisplayName();
            }

            String displayName;
            if (TextUtils.isEmpty(resultStr)) {
                displayName = mContext.getResources().getString(R.string.someone);
            } else {
                displayName = resultStr;
            }
            // Example: a sender named S and 3 items give "S" followed by the notice text formatted
            // with 3.
            String finalInfo = displayName + mContext.getResources().getString(R.string.notice_receive_new_album, notificationContent.getItems().size());

            sendNotificationBarMessage(new ToNotificationBar("ADD_RECORD_TO_ALBUM", finalInfo));
            // The same text goes to the Xiaomi bar together with the current unread count.
            DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext,finalInfo,mDBA.getDeskTopBadgeCount());
        }

        sendMessage(Msg.Business.BS_ADD_RECORD_TO_ALBUM, 200, null);
    }

    /**
     * Circles whose nemo is missing from the new list are deleted first; then the list is saved,
     * and each device's circle, favourites and albums are synced. Example: stored circles for
     * nemos 1 and 2 with a new list of 2 and 3 delete the circle of 1. An empty list deletes all
     * circles and reports them loaded at once, since no circle sync will reply. The loaded flag is
     * set even on failure.
     */
    private void handleSyncDeviceListResponse(Message msg) {
        if (msg.arg1 == 200) {
            List<UserDevice> deviceList = msg.getData()
                    .getParcelableArrayList(
                            "business.response.list.data");
            List<NemoCircle> oldNemoCircles = mDBA.queryNemoCircle();

            if (oldNemoCircles != null) {
                List<NemoCircle> nemoCirclesToDelete = new ArrayList<NemoCircle>();
                {
                    for (NemoCircle nc : oldNemoCircles) {
                        boolean find = false;
                        for (UserDevice updatedDevice : deviceList) {
                            if (nc.getNemo().getId() == updatedDevice.getId()) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            nemoCirclesToDelete.add(nc);
                        }
                    }
                }

                if (nemoCirclesToDelete.size() > 0) {
                    long[] ids = new long[nemoCirclesToDelete.size()];
                    long[] circleIds = new long[nemoCirclesToDelete.size()];
                    for (int i = 0; i < nemoCirclesToDelete.size(); i++) {
                        NemoCircle nc = nemoCirclesToDelete.get(i);
                        ids[i] = nc.getNemo().getId();
                        circleIds[i] = nc.getId();
                    }
                    mDBA.deleteNemoCirclesWithDeviceIds(ids, circleIds);
                }
            }


            mDBA.saveSyncDeviceListResponse(deviceList);

            if (deviceList.size() > 0) {
                for (UserDevice device : deviceList) {
                    long deviceId = device.getId();
                    ContactManager.getInstance().syncNemoCircle(mBusinessThread, deviceId);
                    MeetingManager.getInstance().syncFavoriteFiles(deviceId);
                    MeetingManager.getInstance().getAlbumList(deviceId);
                }
            } else {
                mDBA.deleteAllNemoCircles();
                sendMessage(Msg.Business.BS_NEMO_CIRCLE_LOADED, 200, null);
            }

            sendMessage(Msg.Business.BS_DEVICE_SEEN_RESPONSE, null);

        }
        dataRecorder.setLoaded(DataLoadedRecorder.DEVICE_LIST);
    }

    /**
     * Only the first room's VOD list is synced. With no rooms stored, every room in the reply is
     * saved. Otherwise each stored room is updated from the reply, or deleted when the reply lacks
     * it. Example: stored A and B with a reply of B only updates B and deletes A. An empty reply
     * deletes all rooms.
     */
    private void handleSyncCmrListResponse(Message msg) {
        if (msg.arg1 == 200) {
            List<CloudMeetingRoom> cmrs = msg.getData()
                    .getParcelableArrayList(
                            "business.response.list.data");
            if (!cmrs.isEmpty()) {
                if (cmrs.get(0) != null && !TextUtils.isEmpty(cmrs.get(0).getId())){
                    //sync cmr vod files
                    MeetingManager.getInstance().syncCmrVodList(cmrs.get(0).getId());
                }
                //update local cmrs in db
                List<CloudMeetingRoom> oldCmrs = mDBA.getCmrs();
                if (oldCmrs.isEmpty()) {
                    for (CloudMeetingRoom cmr : cmrs) {
                        mDBA.createOrUpdateCmr(cmr);
                    }
                } else {
                    for(CloudMeetingRoom oldCmr:oldCmrs) {
                        boolean exist = false;
                        for(CloudMeetingRoom cmr:cmrs) {
                            if(oldCmr.getId().equals(cmr.getId())) {
                                exist = true;
                                mDBA.createOrUpdateCmr(cmr);
                                break;
                            }
                        }
                        if(!exist) {
                            mDBA.deleteCmr(oldCmr.getId());
                        }
                    }
                }
            } else {//delete all local cmrs
                mDBA.deleteCmr();
            }

            sendMessage(Msg.Business.BS_CMR_RESPONSE, 200, null);

        }

    }

    /**
     * Saves the list when present and always reports the status; the loaded flag is set in every
     * case.
     */
    private void handleSyncContactResponse(Message msg) {
        if (msg.arg1 == 200) {
            ArrayList<UserProfile> contacts = msg.getData()
                    .getParcelableArrayList(
                            "business.response.list.data");

            if (contacts != null) {
                mDBA.saveContactList(contacts);
            }
            sendMessage(Msg.Business.BS_CONTACT_RESPONSE, msg.arg1, null);

        } else {
            sendMessage(Msg.Business.BS_CONTACT_RESPONSE, msg.arg1, msg.obj);
        }
        dataRecorder.setLoaded(DataLoadedRecorder.CONTACT_LIST);
    }

    /**
     * For each enterprise entry, a blank id means the user is in none: the flag is cleared,
     * contacts wiped, the inserted flag reset and the activity told. Otherwise the contact
     * download starts and the flag is set. syncType 2 removes the enterprise; 0 replaces it with
     * admin data and added users, nemos and groups; 3 or any other type is skipped. Only types 0
     * and 2 count as a change for the final reply.
     */
    @SuppressWarnings("unchecked")
    private void handleSyncEnterpriseContact(Message msg) {
        if (msg.arg1 == 200) {
            EntArrays enterprises = (EntArrays) msg.obj;
            boolean changed = false;
            if (enterprises != null && enterprises.getEnterprises() != null) {
                for (Ent enterprise : enterprises.getEnterprises()) {
                    if(enterprise.getId() == null || CommonUtils2.isBlank(enterprise.getId())){
                        mDBA.updateLoginResponseUserinEnterpriseById(false);
                        mDBA.cleanContactTable();

                        // The key is "<userId>_isInsertData" in the "contactstate" file, e.g.
                        // 42_isInsertData for user 42; commit writes it before the activity is
                        // told.
                        name = mDBA.getLoginUser().getId() + "_isInsertData";
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                                "contactstate",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(name, false);

                        editor.commit();
                        sendMessage(Msg.Business.BS_DELETE_ENTERPRIS, null);
                        continue;
                    }
                    L.i("BMP", "handleSyncEnterpriseContact: enterprise:" + enterprise.getId());
                    initContactZip(true);
                    mDBA.updateLoginResponseUserinEnterpriseById(true);

                    if (enterprise.getSyncType() == 3) {
                        continue;
                    }
                    if (enterprise.getSyncType() == 2) {
                        mDBA.removeEnterpriseById(enterprise.getId());
                    } else if (enterprise.getSyncType() == 0) {
                        mDBA.removeEnterpriseById(enterprise.getId());
                        if (enterprise.getAdmin() != null) {
                            Enterprise enterp = new Enterprise(enterprise.getId(),
                                    enterprise.getName(),
                                    enterprise.getAdmin().getName(),
                                    enterprise.getAdmin().getPhone(),
                                    enterprise.getVs());
                            mDBA.saveOrUpdateEnterprise(enterp);
                            cmrPreference.setAdminName(CommonUtils2.toStringOrDefault(enterp.getAdminName(), ""));
                            cmrPreference.setAdminPhone(CommonUtils2.toStringOrDefault(enterp.getAdminPhone(), ""));
                        }
                        // A type-0 entry must carry its added data, since that data is read
                        // without a check.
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
            if (changed) {
                sendMessage(Msg.Business.BS_ENTERPRISE_CONTACT_RESPONSE, msg.arg1, null);
            }
        }
    }

    /**
     * Only the first room's meeting number goes to the activity; empty lists and failures send
     * nothing.
     */
    @SuppressWarnings("unchecked")
    private void handleQueryUserCmr(Message msg) {
        if (msg.arg1 == 200) {
            ArrayList<CmrRestData> cmrs = msg.getData().getParcelableArrayList("business.response.list.data");
            if (cmrs == null || cmrs.isEmpty()) {
                return;
            }
            CmrRestData cmr = cmrs.get(0);
            sendMessage(Msg.Business.BS_QUERY_USER_CMR, msg.arg1, cmr.getMeetingNumber());
        }
    }

    /**
     * Each meeting is saved with read status 1, through a save that checks the stored read status.
     * Empty lists and failures send nothing.
     */
    @SuppressWarnings("unchecked")
    private void handleQueryScheduledMeetings(Message msg) {
        if (msg.arg1 == 200) {
            ArrayList<ScheduledMeeting> scheduledMeetings = msg.getData().getParcelableArrayList("business.response.list.data");
            if (scheduledMeetings == null || scheduledMeetings.isEmpty()) {
                return;
            }
            for (ScheduledMeeting meeting : scheduledMeetings) {
                meeting.setReadStatus(1);
                mDBA.saveOrUpdateScheduledMeetingWithCheckReadStatus(meeting);
            }
            L.i("BMP", "handleQueryScheduledMeetings lst.size(): " + scheduledMeetings.size());
            sendMessage(Msg.Business.BS_QUERY_SCHEDULED_MEETINGS_RESPONSE, msg.arg1, null);
        }
    }

    /**
     * 处理被加好友的消息.
     *
     * @param msg 好友请求消息
     */
    @SuppressWarnings("unchecked")
    private void handleSyncContactRequestedResponse(Message msg) {
        // Entries without a message id are skipped, both when saving requester profiles and when
        // building notifications. The notification refresh goes out on any success, even with a
        // null list.
        if (msg.arg1 == 200) {
            final List<FriendReqData> friendReqDataList =
                    msg.getData().getParcelableArrayList("business.response.list.data");
            if (friendReqDataList != null) {
                List<UserProfile> userProfiles = new ArrayList<UserProfile>();
                for (FriendReqData friendReqData : friendReqDataList) {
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
            sendNotificationsMessage(null);
        }
    }

    /**
     * Each entry with a message id saves its requester and a notification; the refresh goes out on
     * any success.
     */
    private void handleSyncNemoRequestedResponse(Message msg) {
        if (msg.arg1 == 200) {
            final List<NemoReqInfo> nemoReqInfoList =
                    msg.getData().getParcelableArrayList("business.response.list.data");
            if (nemoReqInfoList != null) {
                for (NemoReqInfo nemoReqInfo : nemoReqInfoList) {
                    L.i("BMP", "hsnrr:" + nemoReqInfo.toString());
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

    /**
     * Unlike friend requests, no entry is filtered by message id. Each notification id is written
     * back into its entry before the list goes to the activity.
     */
    @SuppressWarnings("unchecked")
    private void handleSyncInviteRequestedResponse(Message msg) {
        if (msg.arg1 == 200) {
            final List<FriendReqData> friendReqDataList =
                    msg.getData().getParcelableArrayList("business.response.list.data");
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

                    frd.setMsgId(notification.getId());
                }
                sendMessage(Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE, msg.arg1, friendReqDataList);
            }
            sendNotificationsMessage(null);
        }
    }


    /**
     * Dropped when nobody is logged in. Otherwise it saves the config, the flow-control flag and
     * the per-user face-detect string. Then it applies media limits (plain and 265 sets), any
     * remote SDK JSON, Opus and the audio map, re-sending the provision after each change.
     */
    private void handleSyncUserConfigResponse(Message msg) {
        if (msg.arg1 == 200 && mDBA.getLoginUser() != null) {
            UserConfig uc = (UserConfig) msg.obj;
            mDBA.saveUserConfigResponse(uc);
            if (uc.getFlowControl() != null) {
                // The comparison ignores case: "TRUE" and "true" enable it, and any other text
                // disables it.
                boolean enableNewFc = uc.getFlowControl().equalsIgnoreCase("true");
                saveEnableNewFc(enableNewFc);
            }
            String enableFaceDetectKey = mDBA.getLoginUser().getId() + "_enableFaceDetect";
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    "enableFaceDetect", Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(enableFaceDetectKey, uc.getEnableFaceDetect());
            editor.commit();


            if (CommonUtils2.isNotBlank(uc.getMediaConfig())) {
                MediaConfig config = null;
                // A media config that fails to parse is logged and skipped; the rest of the config
                // still applies.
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
            mProvision.setEnableOpus(uc.getEnableOpus());
            sendProvision();

            //保存音频配置
            sendAudioConfig(uc.getAudioConfig());
        }
    }

    //判断登录前是否已经创建了该用户的数据库,为区分登录账号提供依据
    private void saveLoginInfo2Preference(long userId) {
        // Records whether this user's database file existed before the login. handleLoginResponse
        // calls this before initDbHelper, which is why the answer reflects the state before login.
        // A failure while checking the file leaves the flag true.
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

    /**
     * On success: REST is set up for the new key, the database flag recorded, the user database
     * opened, and the response stored under id 1 with the current host. Then the activity is told
     * and server config requested with need-init, so init runs from its reply. Last, the provision
     * is sent, an active-from-new-account report goes out and the login time is noted for
     * WS_ACTIVE. Failures forward obj.
     */
    private void handleLoginResponse(Message msg) {
        Message message = Message.obtain();
        message.what = Msg.Business.BS_LOGIN_RESPONSE;
        message.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            LoginResponse response = (LoginResponse) msg.obj;
            configUri(response);
            saveLoginInfo2Preference(response.getUserProfile().getId());
            MeetingManager.getInstance().getPrivateUiCustomizationState(response.getUserDevice().getId());
            mDBA.initDbHelper(response.getUserProfile().getId());
            // Fixed id 1 keeps a single stored login response.
            response.setId(1L);
            response.setServerUrl(UrlManager.getHost());
            mDBA.saveLoginResponse(response);

            message.obj = response;
            message.setData(msg.getData());
            sendMessage2Activity(message);

            // Each login starts its session here, whichever screen (or none) is there to hear of it:
            // the server config, then the push socket and the cloud meeting room.
            getServerConfig(true, true);

            setRTCSDKConfig();

            try {
                if(mDBA.getLoginDevice() != null && mDBA.getLoginUser() != null) {
                    eventReportManager.reportAppStatus("active_from_new_account", mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());
                }
            } catch(Exception e){
            }

            // Set last, after the server-config request is already under way.
            lastLoginTime = System.currentTimeMillis();
        } else {
            message.obj = msg.obj;
            sendMessage2Activity(message);
        }
    }

    /**
     * Like a normal login but without the database flag, customization request, provision or
     * report; the init run from the server-config reply does the rest.
     */
    private void handleAnonymousLoginResponse(Message msg) {
        Message message = Message.obtain();
        message.what = Msg.Business.BS_ANONYMOUS_LOGIN_RESPONSE;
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

    /**
     * Starts push and sends the provision from the stored login, then the bandwidth limits for the
     * current network.
     */
    public void anonymousStartPush() {
        startPush();
        setRTCSDKConfig(mDBA.getLoginResponse());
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
            sendMessage(Msg.Business.BS_ADD_NEMO_BY_NUMBER, 200, friendmessageId);
        } else {
            sendMessage(Msg.Business.BS_ADD_NEMO_BY_NUMBER, msg.arg1, msg.obj);
        }
    }

    //同意Nemo关联请求
    private void handleAgreeAddNemoReqResp(Message msg) {
        if (msg.arg1 == 200) {
            String friendmessageId = (String) msg.obj;
            sendMessage(Msg.Business.BS_AGREE_ADD_NEMO_REQ, 200, friendmessageId);
        } else {
            sendMessage(Msg.Business.BS_AGREE_ADD_NEMO_REQ, msg.arg1, msg.obj);
        }
    }

    /**
     * An Integer result is sent, and then the same message goes through handleCommonResponse. That
     * method re-sends it under its arg2 code and refreshes devices when the code is a bind reply.
     */
    private void handleAddOrBindNemoByCodeResp(Message msg) {
        if (msg.arg1 == 200) {
            if (msg.obj instanceof Integer) {
                sendMessage(Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE, 200, (Integer) msg.obj);
                handleCommonResponse(msg);
            } else if (msg.obj instanceof SimpleNemoInfo) {
                sendMessage(Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE, 200, (SimpleNemoInfo) msg.obj);
            } else {
                sendMessage(Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE, 200, msg.obj);
            }
        } else {
            sendMessage(Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE, msg.arg1, msg.obj);
        }
    }

    /**
     * Resets the loaded flags and starts every sync request, then the contact download when the
     * stored login is in an enterprise.
     */
    public void syncUserRelatedData() {
        L.i("BMP", "start sync userRelatedData");

        clearContactData();

        initContactZip(mDBA.getLoginResponse().getUserInEnterprise());
    }

    /**
     * Resets the loaded flags and fires the device, room, settings, contact, request, enterprise,
     * schedule, VOD, promotion and activity syncs; their replies arrive in no fixed order.
     */
    private void clearContactData() {
        dataRecorder.reset();
        ContactManager.getInstance().getDeviceList(mBusinessThread);
        MeetingManager.getInstance().syncCloudMeetingRooms(mDBA.getLoginResponse().getUserProfile().getId());
        AccountRestApi.getInstance().syncUserSettings(mBusinessThread);
        ContactManager.getInstance().syncContacts(mBusinessThread);
        ContactManager.getInstance().syncContactFriendRequests(mBusinessThread);
        ContactManager.getInstance().syncNemoRequests(mBusinessThread);
        syncEnterpriseContact();
        AccountRestApi.getInstance().syncMeetingSchedule(mBusinessThread);
        AccountRestApi.getInstance().syncHomelessVod();
        AccountRestApi.getInstance().syncBsPromotion();
        AccountRestApi.getInstance().syncOperationActivity();
    }

    /**
     * Starts a contact download only while isCanInsert is set, i.e. when no download is running.
     */
    public void updateAllContactData() {
        L.i("BMP", "isCanInsert:" + isCanInsert);
        initContactZip(isCanInsert);
    }

    /**
     * When allowed, downloads contacts from the stored version, or from 0 if the last download
     * never finished inserting. Example: version 7 with inserted true downloads from 7; with
     * inserted false it downloads from 0.
     */
    private void initContactZip(boolean isCanInsert) {
        long user_id = mDBA.getLoginUser().getId();

        boolean isInsertData = ContactStatePreference.getInstance().isDataInserted(user_id);
        String enterpriseid = ContactStatePreference.getInstance().getEnterpriseId(user_id);
        int oldVersion = ContactStatePreference.getInstance().getVersion(user_id);

        L.i("BMP", "contactData init start isInsetData=" + isInsertData + ", " + (mDBA.getLoginUser().getId() + "_isInsertData")
                + ", InEnterprise=" + mDBA.getLoginResponse().getUserInEnterprise() + ",oldVersion=" + oldVersion);

        if (isCanInsert) {

            if (!isInsertData) {
                oldVersion = 0;
            }

            saveContactDataToDB(oldVersion, enterpriseid);
        }

    }

    /**
     * The phone comes from the stored profile, not from the request.
     */
    public void changePassword(Message msg) {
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
        AccountRestApi.getInstance().sendResetPasswordCode(mBusinessThread, phoneNumber, sn, channel);
    }

    /**
     * Points the REST services at the response's key and UrlManager at its user id.
     */
    public void configUri(LoginResponse response) {
        RestManager.getInstance().initServices(response.getSecurityKey());
        UrlManager.setUserId(response.getUserProfile().getId());
    }

    /**
     * Builds a debug-log URL and uploads any crash logs; crash files are deleted once a non-empty
     * result comes back. With loginParams the URL names the login account; otherwise the profile's
     * cell phone fills both slots. Spaces are removed from user and device names. A response
     * without a profile or device returns early.
     */
    public void checkCrashLog(LoginResponse response) {
        if (response == null || response.getUserProfile() == null || response.getUserDevice() == null) {
            return;
        }
        if (loginParams != null) {
            UploadLogUtil util = new UploadLogUtil(null, new UploadLogUtil.ResultListener() {
                @Override
                public void onResult(String result) {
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

    /**
     * Every sendMessage overload targets the activity proxy; omitted args are 0.
     */
    @Override
    public void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }

    @Override
    public void sendMessage(int what, int arg1, Object obj) {
        sendMessage(what, arg1, 0, obj);
    }

	@Override
	public void sendMessage(int what, int arg1, int arg2,
			Object data) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		sendMessage2Activity(msg);
	}

	/**
	 * A null bundle leaves the message data empty.
	 */
	public void sendMessage(int what, int arg1, int arg2,
			Object data, Bundle bundle) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		if (bundle != null) {
			msg.setData(bundle);
		}
		sendMessage2Activity(msg);
	}

	private void reportEvent(Message msg) {

		if ("102.24.0-4145"
				.equalsIgnoreCase("debug")) {
			ReportEvent ev = (ReportEvent) msg.obj;
			if (ev != null) {
				Message m = Message.obtain();
				m.what = Msg.Business.BS_CDR_RESULT;
				m.arg1 = Msg.Business.BS_RESTAPI_RESPONSE_SUCCESS;
				m.arg2 = ev.getId();
				L.i("BMP", "reportEvent fake result, id=" + m.arg2);
				handleCDRResult(m);
			}
			return;
		}

		// Stamps the event's device field as deviceId:Android:displayName:version before
		// reporting. Example: device 7 and name D give "7:Android:D:102.24.0-4145"; with no stored
		// login it is "0:Android:null:102.24.0-4145".
		if (msg.obj != null) {
			long deviceId = 0L;
			String deviceName = null;
			LoginResponse loginResponse = mDBA.getLoginResponse();
			if (loginResponse != null) {
				deviceId = loginResponse.getUserDevice().getId();
				deviceName = loginResponse.getUserProfile().getDisplayName();
			}
			ReportEvent ev = (ReportEvent) msg.obj;
			if (ev != null) {
				ev.setDevice(deviceId + ":" + "Android" + ":" + deviceName + ":"
						+ "102.24.0-4145");
				DeviceManager.getInstance().reportEvent(ev);
			}

		}
	}

	private void eventReport(Message msg) {
		if ("102.24.0-4145"
				.equalsIgnoreCase("debug")) {

			return;
		}

		if (msg.obj != null) {

			// The event report is whatever msg.obj's toString() gives. A null obj sends
			// nothing.
			DeviceManager.getInstance().uploadEventReport(msg.obj.toString());
		}

	}

	private void onSocksProxyValidateCompleted(Message msg) {
		sendMessage2Activity(msg);
	}

	/**
	 * Copies each fixed debug value into the provision when it differs, and returns true if any
	 * changed, so callers send only when needed. A repeat call with the same values returns false.
	 */
	private boolean readProvFromPref() {
		boolean isModified = false;

		boolean enableDba = getEnableDba();
		if (enableDba != mProvision.isEnableDba()) {
			mProvision.setEnableDba(enableDba);
			isModified = true;
		}

		int callRage = getCallRate();
		if (callRage != mProvision.getCallRate()) {
			mProvision.setCallRate(callRage);
			isModified = true;
		}

		boolean enableIce = getEnableIce();
		if (enableIce != mProvision.isEnableIce()) {
			mProvision.setEnableIce(enableIce);
			isModified = true;
		}

		String stunServer = getIceStunServer();
		if (!mProvision.getStunServer().equals(stunServer)) {
			mProvision.setStunServer(stunServer);
			isModified = true;
		}

		int iceRto = getIceRto();
		if (mProvision.getIceRto() != iceRto) {
			mProvision.setIceRto(iceRto);
			isModified = true;
		}

		int iceRc = getIceRc();
		if (mProvision.getIceRc() != iceRc) {
			mProvision.setIceRc(iceRc);
			isModified = true;
		}

		int iceRm = getIceRm();
		if (mProvision.getIceRm() != iceRm) {
			mProvision.setIceRm(iceRm);
			isModified = true;
		}

		return isModified;
	}

	/**
	 * Each entry becomes a string extra in the bundle for the audio module; a null map would
	 * throw.
	 */
	private void sendAudioConfig(Map<String, String> config) {
		Message msg = Message.obtain();
		msg.what = Msg.Business.BS_SET_AUDIO_CONFIG;

		for (String key : config.keySet())
			msg.getData().putString(key, config.get(key));


		sendMessage2Audio(msg);
	}

	/**
	 * Refreshes location, SOCKS proxy (empty strings when no agent is set), face-detect flag,
	 * application server and key, then sends the whole provision as JSON. It reads the login user
	 * without a check, so it needs a login.
	 */
	void sendProvision() {
		mProvision.setLocation(appLocationPreference.getLocationText());
		SocketFiveModel socketFiveModel = PrefsUtils.getInstance()
				.loadSocketModel();
		if (socketFiveModel != null && socketFiveModel.isHasSetAgent()) {
			mProvision.setSocksProxyIp(socketFiveModel.getAgentIp());
			mProvision.setSocksProxyPort(socketFiveModel.getAgentPort());
			mProvision.setSocksProxyUserName(socketFiveModel.getUserName());
			mProvision.setSocksProxyPassword(socketFiveModel.getPassword());
		} else {
			mProvision.setSocksProxyIp("");
			mProvision.setSocksProxyPort("");
			mProvision.setSocksProxyUserName("");
			mProvision.setSocksProxyPassword("");
		}
		// Face detect is stored per user as a string, "false" when never written.
		SharedPreferences faceDetectPref = mContext.getSharedPreferences(
				"enableFaceDetect", 0);
		String enableFaceDetect = faceDetectPref.getString(mDBA.getLoginUser()
				.getId() + "_enableFaceDetect", "false");
		String appServer = UrlManager.getServerConfig() == null ? "" : UrlManager.getServerConfig().getMatrixApplicationServer();
		String securityKey = RestManager.getSecurityKey();
		mProvision.setMatrixApplicationServer(appServer);
		mProvision.setEnableFaceDetect(enableFaceDetect);
		mProvision.setSecurityKey(securityKey);
		mProvision.setToggleCustomLayout("true");

		sendProvision(JsonUtils.toJson(mProvision));
	}

	/**
	 * Always marked 200; the call module does the validation.
	 */
	private void sendSocketFiveInvalite(String ip,int port,String account,String pwd){
		Message msg = Message.obtain();
		msg.what = Msg.Business.BS_UPDATE_VALIDATESOCKSPROXY;
		msg.arg1 = 200;
		msg.getData().putString("socket_ip", ip);
		msg.getData().putInt("socket_port", port);
		msg.getData().putString("socket_account", account);
		msg.getData().putString("socket_pwd", pwd);
		sendMessage2Call(msg);
	}

	/**
	 * Wraps any JSON, full or partial, as BS_SET_CALL_CONFIG and adds face detect, application
	 * server and key as extras. With no login user the face-detect key uses id 1, giving
	 * "1_enableFaceDetect".
	 */
	private void sendProvision(String jsonProvision) {
		Message msg = Message.obtain();
		msg.what = Msg.Business.BS_SET_CALL_CONFIG;
		msg.obj = jsonProvision;

		long userId = mDBA.getLoginUser() == null ? 1 : mDBA.getLoginUser().getId();
		L.i("BMP","sendProvision:mDBA.getLoginUser()");
		SharedPreferences faceDetectPref = mContext.getSharedPreferences(
				"enableFaceDetect", 0);
		String enableFaceDetect = faceDetectPref.getString(userId + "_enableFaceDetect", "false");
		String appServer = UrlManager.getServerConfig() == null ? "" : UrlManager.getServerConfig().getMatrixApplicationServer();
		String securityKey = RestManager.getSecurityKey();
		msg.getData().putString("enableFaceDetect", enableFaceDetect);
		msg.getData().putString("matrixApplicationServer", appServer);
		msg.getData().putString("securityKey", securityKey);
		sendMessage2Call(msg);
	}

	private void saveEnableNewFc(boolean enable){
		mDebugPref.setEnableNewFc(enable);
	}

	public void updateUserKickedOutPrompt(String message){
		mDBA.updateUserKickedOutPrompt(message);
	}



	private void handleUpdateDisplayName(Message msg) {
		if(msg.arg1 == 200) {
				String displayName = (String) msg.obj;
				mDBA.updateCurrentUserDisplayName(displayName);
				// reset sdk config after change name
				this.setRTCSDKConfig();
				this.sendMessage(Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE,
						200, null);

		} else {
			this.sendMessage(Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE,
					msg.arg1, msg.obj);
		}
	}

	/**
	 * On success arg2 repeats the status, so both args are 200.
	 */
	private void handleUpdateUserDeviceConfig(Message msg) {
		if (msg.arg1 == 200) {
			Config userDeviceConfig = (Config)msg.obj;
			mDBA.createOrUpdateUserDeviceConfig(userDeviceConfig);
			sendMessage(Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE, 200, msg.arg1,
					msg.obj);
		} else {
			this.sendMessage(Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE,
					msg.arg1, msg.obj);
		}
	}

	public void agreeFriendReq(Message msg) {
		// friendUserId is read as a string here, while addFriend reads it as a long.
		String friendUserId = msg.getData().getString("friendUserId");
		long[] nemoIds = msg.getData().getLongArray("nemoIds");
		ContactManager.getInstance().agreeFriendRequest(friendUserId, nemoIds);
	}



	public void handleUploadProfilePicture(Message msg) {
		if (msg.arg1 == 200) {
			String postThumbUrl = (String) msg.obj;

			mDBA.updateCurrentUserProfilePicture(postThumbUrl);
			this.sendMessage(Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE,
					200, postThumbUrl);
		} else {
			this.sendMessage(Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE,
					msg.arg1, msg.obj);
		}
	}

	/**
	 * On success the nemo id and avatar travel in the bundle, not in obj.
	 */
	public void handleUploadNemoAvatar(Message msg) {
		if (msg.arg1 == 200) {
			String avatar = msg.getData().getString("avatar");
			long nemoId = msg.getData().getLong("nemoId");
			mDBA.updateNemoAvatar(nemoId, avatar);
			Message m2Act = Message.obtain();
			m2Act.what = Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE;
			m2Act.arg1 = 200;
			m2Act.getData().putLong("nemoId", nemoId);
			m2Act.getData().putString("avatar", avatar);
			sendMessage2Activity(m2Act);
		} else {
			this.sendMessage(Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE,
					msg.arg1, msg.obj);
		}
	}

	/**
	 * Marks notifications and scheduled meetings read, then refreshes.
	 */
	public void updateUnitedMsgs2ToHasRead() {
		mDBA.updateNotifsToHasRead();
		mDBA.updateScheduleMeetings2HasRead();
		sendNotificationsMessage(null); // 刷新UI
	}

	public void updateNotificationToHasFinished(Notification notif) {
		getDbAccessor().createOrUpdateNotification(notif);
		Message m2Act = Message.obtain();
		m2Act.obj = null;
		m2Act.what = Msg.Business.BS_REAL_NOTIFICATION;
		sendMessage2Activity(m2Act);
	}

	private void sendWSRegMsg() {
		PackageManager pm = mContext.getPackageManager();

		RegisterVersionInfo info = new RegisterVersionInfo();
		try {
			pm.getPackageInfo(mContext.getPackageName(), 0);
			String versionName = "102.24.0-4145";
			info.setVersion(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		info.setFloor(mDBA.getLastNotificationTimestamp());
		info.setHwVersion(Build.MANUFACTURER + Build.MODEL);
		info.setOsVersion(Build.VERSION.RELEASE);
		info.setSysType("android");
		info.setAppType("office");
		info.setLocation(appLocationPreference.getLocationText());
		info.setLongitude(CommonUtils2.toDoubleOrDefault(appLocationPreference.getLongitude(), 0));
		info.setLatitude(CommonUtils2.toDoubleOrDefault(appLocationPreference.getLatitude(), 0));
		info.setLocale(Locale.getDefault().toString().replace("_", "-"));
		String jsonStr = JsonUtils.toJson(info);
		L.i("WSRegMsg", jsonStr);
		Message msgReg = Message.obtain();
		msgReg.what = Msg.Business.BS_WS_REGISTER;
		msgReg.getData().putString("common.def.unique.key", jsonStr);
		sendMessage2Push(msgReg);
	}

	/**
	 * The ACK's floor is the stored last notification timestamp, e.g. 12345 gives
	 * {"subtype":"ACK", "floor": 12345}.
	 */
	private void replyACK() {
		String ackJsonStr = String.format(
				"{\"subtype\":\"ACK\", \"floor\": %d}",
				mDBA.getLastNotificationTimestamp());

		Message msgAck = Message.obtain();
		msgAck.what = Msg.Business.BS_WS_ACK;
		msgAck.getData().putString("common.def.unique.key", ackJsonStr);
		sendMessage2Push(msgAck);
	}

	/**
	 * Deletes every united message and refreshes.
	 */
	public void clearNotifications() {
		mDBA.deleteAllUnitedMessage();
		sendNotificationsMessage(null); // 刷新UI
	}



	/**
	 * 判断网络是否为wifi
	 */
	private boolean isWifi(Context context){
		if(context != null) {
			ConnectivityManager manager = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 业务非常驻通知的推送
	 */
	public void onBusinessNotification(String result) {
		L.i("BMP", "NoPersistentNotification::::" + result);
		
		// Parses only the subtype first, then re-parses the same JSON with that subtype's own
		// content class.
		NonPersistentNotificationContent npnc = JsonUtils.fromJson(result, NonPersistentNotificationContent.class);
		
		if(npnc.getSubType() == NonPersistentNotificationContent.SCHEDULED_MEETING_REMINDER) { // scheduled meeting reminder
			// The meeting JSON is nested as a string inside the content. A parsed meeting shows a
			// system notification and goes to the activity.
			ScheduledMeetingReminderContent smrc = JsonUtils.fromJson(result, ScheduledMeetingReminderContent.class);
			String smStr = smrc.getContent().getRequestContent();
			ScheduledMeeting sm = JsonUtils.fromJson(smStr, ScheduledMeeting.class);
			
			if(sm != null) {
				String title = mContext.getResources().getString(R.string.in_call_notification_title);
				String content = mContext.getString(R.string.scheduled_meeting_remind_txt);

				SysNotificationBuilder.build(mContext, title, content, 0, false,
						CommonDef.getNotificationId(), R.drawable.ic_launcher,
						R.raw.notification, "intent.nemo.activity.newmsg");
				
				Message msgToPlay = Message.obtain();
				msgToPlay.obj = sm;
				msgToPlay.what = Msg.Business.BS_SCHEDULED_MEETING_REMINDER;
				sendMessage2Activity(msgToPlay);
			}
		} else if (npnc.getSubType() == NonPersistentNotificationContent.SYSTEMTOUSER_NOTIFICATION){ // promotion
			PromotionNotificationContent pnc = JsonUtils.fromJson(result, PromotionNotificationContent.class);
			// Only the first promotion counts. If it has an activity URL, it replaces the others,
			// is reported as received and goes to the activity. An empty list stops any promotion.
			List<Promotion> promotions = JsonUtils.fromJsonType(pnc.getContent().getRequestContent(), TypeDefine.TYPE_PROMOTION_LIST.getType());

			if(promotions != null && promotions.size() > 0) {
				Promotion promotion = promotions.get(0);

				if (promotion != null && !TextUtils.isEmpty(promotion.getActivityUrl())){

					mDBA.deleteOtherPromotionsExclude(promotion.getStartTime());
					mDBA.createOrUpdatePromotion(promotion);

					// 上报消息收到
					eventReportManager.reportPromotion("received", mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId(), promotion.getId());
					Message msgToPlay = Message.obtain();
					msgToPlay.obj = promotion;
					msgToPlay.what = Msg.Business.BS_RECEIVE_NEW_PROMOTION;
					sendMessage2Activity(msgToPlay);
				}
			} else if (promotions.size() == 0){
				mDBA.deleteAllPromotions();

				Message msgToPlay = Message.obtain();
				msgToPlay.obj = null;
				msgToPlay.what = Msg.Business.BS_STOP_PROMOTION;
				sendMessage2Activity(msgToPlay);
			}
		} else if(npnc.getSubType() == NonPersistentNotificationContent.OPERATION_ACTIVITY) { // operation activity
			// The pushed activity is wrapped in a list with a fresh 200 carrier message, so
			// handleOperationActivity treats it as from a push and reports it.
			OperationActivity operationActivity = JsonUtils.fromJson(JsonUtils.fromJson(result,
					NoPersistentNotificationContent.class)
					.getContent().getRequestContent(), OperationActivity.class);
			List<OperationActivity> operationActivityList = new ArrayList<>();
			operationActivityList.add(operationActivity);
			Message message = Message.obtain();
			message.arg1 = 200;
			handleOperationActivity(true, message, operationActivityList);
		}else if(npnc.getSubType() == NonPersistentNotificationContent.PEIBAN_NOTIFICATION) { // peiban
			PeibanNotificationContent pnc = JsonUtils.fromJson(result, PeibanNotificationContent.class);
			// The content is the bar text itself; null content shows nothing.
			String curStr = pnc.getContent();
            if (curStr != null) {
                String title = mContext.getResources().getString(R.string.app_name);
                String content = curStr;
                SysNotificationBuilder.build(mContext, title, content, 0, false,
                        CommonDef.getNotificationId(), R.drawable.ic_launcher,
                        R.raw.notification, "intent.nemo.main.activity");
            }
		
		} else if(npnc.getSubType() == NonPersistentNotificationContent.UPLOAD_LOG_NOTIFICATION) { // upload log on request
			UploadLogNotificationContent ulnc = JsonUtils.fromJson(result, UploadLogNotificationContent.class);
			String requestId = ulnc.getContent().getRequestId();
			UploadLogUtil upload = new UploadLogUtil(null,null, UrlManager
					.getInstance().getDebugLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);
			// The console flag lets a later Wi-Fi change send these logs; the last two logs are
			// zipped now, along with the current Wi-Fi state.
			UploadLogUtil.SetUploadfromNconsole(true);
			Boolean bWifi = isWifi(mContext);
			upload.startZipLast2Logs("Android_" + "byrequest" + "_"
					+ VersionUtil.getVersionName(mContext)
					+ "_" + requestId,bWifi);


		} else if (npnc.getSubType() == NonPersistentNotificationContent.CALL_NOTIFICATION) { // users online in a call
			// Collects the names of online contacts, then of online devices; a device name gets
			// brackets unless it is the first name. CIA ends as the last contact's call mode, or 1
			// if any known device is online. 1 gives an in-call text, 0 an observer text, other
			// values nothing. In the foreground a centred toast shows, otherwise a system
			// notification. Example: contact X in mode 0 and device Y give "X, [Y]" with CIA 1.
			CallNotificationContent cnc = JsonUtils.fromJson(result, CallNotificationContent.class);
			if(cnc != null && cnc.getContent() != null) {
				CallNotificationContent.Callcontent callcontent = cnc.getContent();
				UserDevice userDevice = mDBA.getDeviceById(callcontent.getNemoDeviceId());
				if(userDevice != null && userDevice.getDisplayName() != null) {
					String deviceName = userDevice.getDisplayName();

					CallNotificationContent.Onlineusers[] onlineUsers = callcontent.getOnlineUsers();
					long[] onlineNemos = callcontent.getOnlineNemos();
					String onlineUserNames = null;
					int CIA = -1;
					for(CallNotificationContent.Onlineusers onlineUser : onlineUsers){
						CIA = onlineUser.getCallMode();
						UserProfile userProfile = mDBA.getContactById(onlineUser.getId());

						if(userProfile != null && userProfile.getDisplayName() != null) {
							if(onlineUserNames == null){
								onlineUserNames = userProfile.getDisplayName();
							}else {
								onlineUserNames += ", " + userProfile.getDisplayName();
							}

						}
					}
					for (long nemoId : onlineNemos) {
						userDevice = mDBA.getDeviceById(nemoId);
						if(userDevice != null && userDevice.getDisplayName() != null) {
							if(onlineUserNames == null){
								onlineUserNames = userDevice.getDisplayName();
							}else {
								onlineUserNames += ", " + "[" + userDevice.getDisplayName() + "]";
							}

							CIA = 1;
						}
					}

					if(deviceName != null && onlineUserNames != null ){
						if(checkRunning()) {
							if(CIA == 1){
								Toast inCall = Toast.makeText(mContext, onlineUserNames +  mContext.getResources().getString(R.string.in_call_notification, deviceName), Toast.LENGTH_SHORT);
								inCall.setGravity(Gravity.CENTER, 0, 0);
								inCall.show();
							}else if(CIA == 0){
								Toast inObserver = Toast.makeText(mContext, onlineUserNames + mContext.getResources().getString(R.string.in_observer_notification, deviceName), Toast.LENGTH_SHORT);
								inObserver.setGravity(Gravity.CENTER, 0, 0);
								inObserver.show();
							}

						}else{
							if(CIA == 1){
								SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title),
										onlineUserNames + mContext.getResources().getString(R.string.in_call_notification, deviceName),
										0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher,
										R.raw.notification, "intent.nemo.main.activity");
							}else if(CIA == 0){
								SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title),
										onlineUserNames + mContext.getResources().getString(R.string.in_observer_notification, deviceName),
										0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher,
										R.raw.notification, "intent.nemo.main.activity");
							}

						}

					}
				}
			}
		} else if (npnc.getSubType() == NonPersistentNotificationContent.FORCE_HANDDOWN) {
			// Tells the activity, with no payload.
			Message msg = Message.obtain();
			msg.what = Msg.Business.BS_FORCE_HANDDOWN;
			sendMessage2Activity(msg);
		}else if(npnc.getSubType() == NonPersistentNotificationContent.MEETING_DANMAKU) { // danmaku command
			// The danmaku command is nested JSON inside the content string.
			String danmakuString = JsonUtils.fromJson(result, NoPersistentNotificationContent.class).getContent().getRequestContent();
			DanmakuCommand danmakuCommand = JsonUtils.fromJson(danmakuString, DanmakuCommand.class);
			Message msg = obtainMessage(Msg.Business.BS_MEETING_DANMAKU, danmakuCommand);
			sendMessage2Activity(msg);
		}else if(npnc.getSubType() == NonPersistentNotificationContent.LEAVE_ENTERPRISE){ // user left the enterprise
			L.i("buss leave enterprise ...");
			// The request content string is passed on as the message for
			// handleDeleteContactMemberToEnterPrise.
			String data = JsonUtils.fromJson(result, DeleteUserEnterpriseStatus.class).getContent().getRequestContent();
			handleDeleteContactMemberToEnterPrise((data));
		}
	}

    // Handles incoming server notifications, routing each event to its handler and sending
    // the resulting UI and notification-bar messages.
    public void updataContactData() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("contactstate",
                Context.MODE_PRIVATE);
        boolean isInsertData = sharedPreferences.getBoolean(mDBA.getLoginUser().getId() + "_isInsertData", false);
        Log.d(TAG, "updataContactData :" + isInsertData);
        if (isInsertData) {

            int enterpriseVersion = sharedPreferences.getInt(mDBA.getLoginUser().getId() + "_version", 0);
            int ruleVersion = sharedPreferences.getInt(mDBA.getLoginUser().getId() + "rule_version", 0);
            String enterpriseId = sharedPreferences.getString(mDBA.getLoginUser().getId() + "enterpriseId", "");
        }
    }

    /**
     * Checks whether this application's task is on top (foreground).
     * @return boolean
     */
    private boolean checkRunning(){
        boolean isRunning = false;
        String TopActPackageName = mContext.getPackageName();
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) gives only the top task; on newer platform releases it may report
        // only this app's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.isEmpty()) {
            return isRunning;
        }
        String runningActPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
        if (runningActPackageName.equals(TopActPackageName)) {
            isRunning = true;
        }
        return isRunning;
    }

    /**
     * Deliver real notification to business module.
     * 
     * @param notification JSON holding the notification events
     */
    public void onRealNotification(String notification) {
        // Each event raises lastTs to the largest timestamp seen; it is stored after the loop and
        // then sent in the ACK. Types handled from the raw content continue early. The rest parse
        // a NotificationContent and set flags for one batched refresh after the loop. An exception
        // stops the loop before the timestamp is stored, but the ACK and refresh still go out,
        // with the earlier floor.
        L.i(TAG, "Notifications::::" + notification);
        UserProfile user = mDBA.getLoginUser();
        long userId = -1;
        if (user != null) {
            userId = user.getId();
        }
        if (notification != null) {
            NotificationResult result = JsonUtils.fromJson(notification, NotificationResult.class);
            if (result != null) {
                boolean refetchDevices = false;
                boolean refetchContacts = false;
                boolean refetchMeetingRecord = false;
                boolean sendRSSMessage = false;
                boolean sendDeviceChangedMessage = false;
                boolean receiveMsg = false;
                boolean refetchVote = false;
                List<NotificationRest> events = result.getEvents();
                if (events != null && events.size() > 0) {
                    try {
                        long lastTs = mDBA.getLastNotificationTimestamp();
                        for (NotificationRest nRest : events) {
                            // Example: stored 100 and events 120 then 110 leave lastTs at 120.
                            if (nRest.getTimestamp() > lastTs) {
                                lastTs = nRest.getTimestamp();
                            }
                            if ("ADD_CLOUD_CONFERENCE".equals(nRest.getType())) {
                                handleAddCmr(nRest.getContent());
                                continue;
                            } else if ("UPDATE_CLOUD_CONFERENCE".equals(nRest
                                    .getType())) {
                                handleUpdateCmr(nRest.getContent());
                                continue;
                            } else if ("UPDATE_OBSERVER_PERMISSION"
                                    .equals(nRest.getType())) {
                                handleUpdateObserverPermission(nRest.getContent());
                                continue;
                            } else if ("ENTERPRISE_CONTACT_CHANGED".equals(nRest
                                    .getType())) {
                                // nothing to do for this event
                                continue;
                            } else if ("NEMO_CIRCLE_REFRESH".equals(nRest.getType())) {
                                ContactManager.getInstance().getDeviceList(mBusinessThread);
                                continue;
                            } else if ("ENTERPRISE_CONTACT_RESET".equals(nRest
                                    .getType())) {
                                handleEnterpriseContactReset();
                                continue;
                            } else if ("ADD_MEETINGROOM_VOD".equals(nRest
                                    .getType())) {
                                handleCMRVodAdded(userId, nRest.getContent());
                                continue;
                            } else if ("REMOVE_MEETINGROOM_VOD".equals(nRest
                                    .getType())) {
                                handleCMRVodRemoved(nRest.getContent());
                                continue;
                            } else if ("CLEAR_MEETINGROOM_VOD".equals(nRest
                                    .getType())) {
                                handleClearCMRVod(nRest.getContent());
                                continue;
                            } else if ("SCHEDULED_EVENT_CREATED".equals(nRest
                                    .getType())) {
                                handleScheduledMeetingCreated(nRest.getContent());
                                continue;
                            } else if ("SCHEDULED_EVENT_UPDATED".equals(nRest
                                    .getType())) {
                                handleScheduledMeetingUpdated(nRest.getContent());
                                continue;
                            } else if ("SCHEDULED_EVENT_DELETED".equals(nRest
                                    .getType())) {
                                handleScheduledMeetingDeleted(nRest.getContent());
                                continue;
                            }else if ("ADDED_TO_ENTERPRISE".equals(nRest
                                    .getType())) {
                                L.i(TAG, "onRealNotification: nReset.getContent()" + nRest.getContent());
                                handleAddContactMemberToEnterPrise(nRest.getContent());
                                continue;
                            } else if ("VOTE_SIGNATURE_START".equals(nRest.getType())) {
                                handleVoteStart(nRest);
                                continue;
                            } else if ("VOTE_SIGNATURE_STOP".equals(nRest.getType())) {
                                handleVoteStop(nRest);
                                continue;
                            } else if ("VOTE_ANSWER_PUBLISH".equals(nRest.getType())) {
                                handleVoteAnswerPublish(nRest);
                                continue;
                            } else if ("VOTE_SIGNATURE_SACN_USER".equals(nRest.getType())) {
                                handleVoteScanUser(nRest);
                                continue;
                            }
                            else if ("DEVICE_UIDISPLAY_CHANGED".equals(nRest
                                    .getType())) {
                                handleUpdateCustomizationData(nRest.getContent());
                                continue;
                            }

                            NotificationContent content = null;
                            try {
                                content = JsonUtils.fromJson(nRest.getContent(), NotificationContent.class);
                            } catch (Exception e) {
                                // unparsable content is left null
                            }
                            // Request events with an empty message id are ignored.
                            if ("FRIEND_REQ".equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleFriendReq(content, nRest.getTimestamp());
                                    receiveMsg = true;
                                }
                            } else if ("FRIEND_REQ_FINISHED"
                                    .equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleFriendReqFinished(content, userId, nRest.getTimestamp());
                                    refetchContacts = true;
                                    receiveMsg = true;
                                }
                            } else if ("MEMBER_REQ_FINISHED"
                                    .equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleMemberReqFinished(content, nRest.getTimestamp());
                                    refetchContacts = true;
                                    receiveMsg = true;
                                }
                            } else if ("DEVICE_REMOVED".equals(nRest.getType())) {
                                long nemoId = content.getNemoid();
                                mDBA.removeDevice(nemoId);
                                mDBA.deleteFamilyAlbumByNemoId(nemoId);
                                sendDeviceChangedMessage = true;
                            } else if ("FRIEND_REMOVED".equals(nRest.getType())) {
                                // The friend id must be numeric for parseLong.
                                removeLocalFriend(Long.parseLong(content.getFriendid()));
                                sendRSSMessage = true;
                            } else if ("FRIEND_UPDATED".equals(nRest.getType())) {
                                handleFriendUpdated(content);
                            } else if ("NEMO_AVATAR_CHANGED".equals(nRest
                                    .getType())) {
                                handleNemoAvatarChanged(content);
                            } else if ("DEVICE_PRESENCE".equals(nRest.getType())) {
                                processDevicePresence(nRest.getContent(), nRest.getTimestamp());
                            } else if ("METADATA_READY".equals(nRest.getType())
                                    || "MP4_FILE_READY".equals(nRest.getType())) {
                                // nothing to do for this event
                            } else if ("ADD_FAVORITE_VOD"
                                    .equals(nRest.getType())) {
                                handleAddFavoriteVod(userId, nRest.getContent());
                            } else if ("FAVORITE_VOD_CHANGED".equals(nRest
                                    .getType())) {
                                handleFavoriteVodChanged(userId, nRest.getContent());
                            } else if ("REMOVE_FAVORITE_VOD".equals(nRest.getType())) {
                                handleRemoveFavoriteVod(nRest.getContent());
                            } else if ("VOD_METADATA_REMOVED".equals(nRest.getType())) {
                                // nothing to do for this event
                            } else if ("YOU_ENTER_A_CIRCLE".equals(nRest.getType())) {
                                // Entering a circle refetches devices and key events at once, not
                                // in the batch.
                                ContactManager.getInstance().getDeviceList(mBusinessThread);
                                MeetingManager.getInstance().syncKeyEvents();
                            } else if ("YOU_EXIT_A_CIRCLE".equals(nRest.getType())) {
                                mDBA.deleteNemoCircleData(content.getCircleid(), true);
                                mDBA.deleteFamilyAlbumByNemoId(content.getNemoid());
                                sendDeviceChangedMessage = true;
                                sendRSSMessage = true;
                            } else if ("NEMO_CIRCLE_CHANGE".equals(nRest.getType())) {
                                handleNemoCircleChanged(content);
                                sendDeviceChangedMessage = true;
                                sendRSSMessage = true;
                            } else if ("NEMO_CHANGED".equals(nRest.getType())) {
                                handleNemoNameChanged(content.getNemoName(), content.getNemoid());
                            } else if ("NEMO_REQ".equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleNemoReq(content, userId, nRest.getTimestamp());
                                }
                            } else if ("NEMO_REQ_FINISHED".equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleNemoReqFinished(content, nRest.getTimestamp());
                                }
                            } else if ("AUTHORITY_RULES_CHANGE".equals(nRest
                                    .getType())) {
                                handleAuthorityRulesChanged(userId, content);
                            } else if ("ADD_RECORD_TO_ALBUM".equals(nRest.getType())) {
                                handleAddAlbumRecord(content);
                            } else if ("DELETE_RECORD_FROM_ALBUM".equals(nRest.getType())) {
                                handleDeleteAlbumFromNemoByNotification(content);
                            }

                            else if ("CHANGE_NEMO_CONFIG".equals(nRest.getType())) {
                                handleChangeNemoConfig(content);

                            } else if ("USER_CONFIG_CHANGE".equals(nRest.getType())) {

                                handleUserConfigChanged(content);

                            } else if ("NEMO_NETTOOL_ADVICE".equals(nRest.getType())) {
                                handleNemoNettoolAdvice(content);
                            }
                        }
                        // Stored before the batched refreshes, so the ACK below carries the new
                        // floor.
                        mDBA.updateLastNotifTime(lastTs);
                        if (refetchDevices) {
                            ContactManager.getInstance().getDeviceList(mBusinessThread);
                        }
                        if (refetchContacts) {
                            ContactManager.getInstance().syncContacts(mBusinessThread);
                        }
                        if (sendRSSMessage) {
                            // One reload covers every contact change in the batch.
                            sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, 200, null);
                        }
                        if (refetchMeetingRecord) {
                            delayRealNotifHandler.removeCallbacks(delayRecordingFile);
                            delayRealNotifHandler.postDelayed(delayRecordingFile, 1000);
                        }
                        if (refetchVote) {
                            delayRealNotifHandler.removeCallbacks(delayKeyEven);
                            delayRealNotifHandler.postDelayed(delayKeyEven, 1000);
                        }
                        if (sendDeviceChangedMessage) {
                            // One circle-loaded message covers every device change in the batch.
                            sendMessage(Msg.Business.BS_NEMO_CIRCLE_LOADED, 200, null);
                        }
                        if (receiveMsg) {
                            // Rebuilds the bar from all unread messages, not only this batch.
                            sendNotificationBarMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e(TAG, "sql error", e);
                    }
                }
            }
        }
        replyACK();
        sendNotificationsMessage(null);
    }

    /**
     * Stores each key with its value made a string by concatenation, so a null value becomes
     * "null"; handleCustomizationData stores "" instead.
     */
    private void handleUpdateCustomizationData(String content) {
        HashMap<String, String> hashMap = (HashMap<String, String>)JsonUtils.fromJson(content, new HashMap().getClass());

        Set<String> keySet = hashMap.keySet();
        for (String key : keySet) {
            CustomizationPreference.getInstance().putValue(key + "", hashMap.get(key) + "");
        }

        sendMessage(Msg.Business.BS_UPDATE_UICUSTOM_DATA, null);
    }

    /**
     * Stores the request notification and the requester profile, then sends the content to the bar
     * on the listed Xiaomi models.
     */
    private void handleFriendReq(NotificationContent notificationContent, long timestamp) {
        Notification notification = NotificationDataBuilder.buildFriendReq(mContext, timestamp, notificationContent);
        mDBA.createOrUpdateNotification(notification);

        // requester user profile need save in db
        UserProfile userProfile = NotificationDataBuilder.buildRequester(notificationContent);
        mDBA.saveRequestedFriend(userProfile);
        sendMINotificationBarMessage(notification.getContent());
    }

    /**
     * When the requester is the login user, builds the finish notification and checks whether that
     * user manages the circle of the first source nemo; a failure there leaves isManager false.
     * Otherwise the notification for that id is updated or created. Example: requester "42" with
     * user 42 takes the first branch; a non-numeric requester becomes 0.
     */
    private void handleFriendReqFinished(NotificationContent notificationContent, long userId, long timestamp) {
        long reqId = CommonUtils2.toLongOrDefault(notificationContent.getRequester(), 0);
        if (reqId == userId) {
            Notification notification = null;
            boolean isManager = false;
            if (!notificationContent.getSourcenemos().isEmpty()) {
                try {
                    ReqNemo nemo = notificationContent.getSourcenemos().get(0);
                    long deviceNumber = nemo.getId();
                    List<NemoCircle> circleList = mDBA.queryNemoCircleByDeviceId(deviceNumber);
                    if (circleList != null && !circleList.isEmpty()) {
                        if (circleList.get(0).getManager().getId() == mDBA.getLoginUser().getId()) {   // is manager
                            isManager = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notification = NotificationDataBuilder.buildFriendReqFinishWhenRequesterIsMe(mContext, timestamp,
                    notificationContent, isManager);
            mDBA.createOrUpdateNotification(notification);
            sendMINotificationBarMessage(notification.getRequesteeUserDisplayName() + notification.getContent());
        } else {
            Notification notification = NotificationDataBuilder.buildFriendReqFinishWhenRequesterIsOthers(mContext,
                    timestamp, notificationContent);
            if (mDBA.existNotification(notification.getId())) {
                mDBA.updateNotificationWhenFriendReqFinish(notification);
            } else {
                mDBA.createOrUpdateNotification(notification);
            }
            sendMINotificationBarMessage(notification.getContent());
        }
    }

    private void handleMemberReqFinished(NotificationContent notificationContent, long timestamp) {
        Notification notification = NotificationDataBuilder.buildMemberReqFinish(mContext, timestamp,
                notificationContent);
        mDBA.createOrUpdateNotification(notification);
        sendMINotificationBarMessage(notification.getContent());
    }

    /**
     * Also sends the bar message for every unread message, since the loop does not set receiveMsg
     * for this type.
     */
    private void handleNemoReq(NotificationContent content, long userId, long timestamp) {
      Notification notification = NotificationDataBuilder.buildNemoReqByNumber(mContext, timestamp, content, userId);
      mDBA.createOrUpdateNotification(notification);
      // requester user profile need save in db
      UserProfile userProfile = NotificationDataBuilder.buildRequester(content);
      mDBA.saveRequestedByNemoNumber(userProfile);
      sendMINotificationBarMessage(notification.getContent());
        // unread message
      sendNotificationBarMessage();
    }

    /**
     * Only a non-blank message id builds a notification, and only non-blank content reaches the
     * bar.
     */
    private void handleNemoReqFinished(NotificationContent content, long timestamp) {
        String realNotificationContent = "";
        if (CommonUtils2.isNotBlank(content.getMsgId())) {
            UserProfile user = mDBA.getLoginUser();
            long userId = user.getId();
            long requesterId = CommonUtils2.toLongOrDefault(content.getRequester(), 0);
            if (requesterId == userId) {
                Notification notification = NotificationDataBuilder.buildNotificationWhenNemoRequestFinishAndRequesterIsMe(mContext,
                        timestamp, content);
                mDBA.createOrUpdateNotification(notification);
                realNotificationContent = notification.getContent();
            } else {
                Notification notification = NotificationDataBuilder.buildNotificationWhenNemoRequestFinishAndRequesterIsOthers(mContext,
                        timestamp, content);
                // 当别人认领你的设备成功，等同于添加好友
                mDBA.createOrUpdateNotification(notification);
                mDBA.updateToFriend(notification.getRequesterUserId());
                realNotificationContent = notification.getContent();
            }
        }
        if (CommonUtils2.isNotBlank(realNotificationContent)) {
            sendMINotificationBarMessage(realNotificationContent);
        }
    }
    /**
     * Only the listed Xiaomi models (MI 3, MI 4 and HM NOTE prefixes) with non-blank content get a
     * direct bar message here.
     */
    private void sendMINotificationBarMessage(String content) {
        if (CommonUtils2.isNotBlank(content)
                && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")
                && (Build.MODEL.startsWith("MI 3") || Build.MODEL
                .startsWith("MI 4") || Build.MODEL
                .startsWith("HM NOTE"))) {
            DeskTopNotifyUtil.sendToXiaomiNotificationBar(
                    mContext, content,
                    mDBA.getDeskTopBadgeCount());
        }

    }

    /**
     * Builds one bar entry per unread message: notifications use their type and content, scheduled
     * meetings an invite text with the title, and anything else is skipped. Nothing is sent when
     * there are no unread messages.
     */
    private void sendNotificationBarMessage() {
        List<UnitedMessage> uMessageList = mDBA.getUnitedMsgsByReadStatus(0);
        if (uMessageList != null && uMessageList.size() > 0) {
            List<ToNotificationBar> toNotificationBarList = new ArrayList<ToNotificationBar>();
            for (UnitedMessage uMsg : uMessageList) {
                ToNotificationBar toNotificationBar = null;
                if (uMsg.getNotification() != null) {
                    Notification notification = uMsg.getNotification();
                    toNotificationBar = new ToNotificationBar(notification.getType(), notification.getContent(),
                            "intent.nemo.activity.newmsg");

                } else {
                    if (uMsg.getScheduledMeeting() != null) {
                        ScheduledMeeting schedule = uMsg.getScheduledMeeting();
                        String content = mContext.getString(R.string.scheduled_meeting_invite_txt,schedule.getTitle());
                        toNotificationBar = new ToNotificationBar("", content,
                                "intent.nemo.activity.newmsg");

                    }

                }
                if (toNotificationBar != null) {
                    toNotificationBarList.add(toNotificationBar);
                }
            }

            sendNotificationBarMessage(toNotificationBarList);
        }

    }

    /**
     * User members update their privacy row by nemo id, and only a change to the login user asks
     * for a reload. Nemo members update the row in every circle of that nemo, without a reload.
     */
    private void handleAuthorityRulesChanged(long userId, NotificationContent content) {
        ArrayList<CommunityRules> authorityRules = content.getAuthorityRules();
        boolean isUserMember = content.getMemberType().equalsIgnoreCase("user");
        // set when the login user's own privacy changed
        boolean privacyChangedForMe = false;
        if (isUserMember) {
            for (CommunityRules rules : authorityRules) {
                if (rules.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    mDBA.updateUserNemoCirclePrivacyByDeviceId(content.getCircleofnemo(), content.getMemberId(),
                            rules.getAuthValue());
                    if (content.getMemberId() == userId) {
                        privacyChangedForMe = true;
                    }
                }
            }
        } else if (content.getMemberType().equalsIgnoreCase("nemo")) {
            for (NemoCircle circle : mDBA.queryNemoCircleByDeviceId(content.getCircleofnemo())) {
                for (CommunityRules rules : authorityRules) {
                    if (rules.getAuthName().equalsIgnoreCase("PRIVACY")) {
                        mDBA.updateDeviceNemoCirclePrivacy(circle.getId(), content.getMemberId(),
                                rules.getAuthValue());
                    }
                }
            }
        }
        if (privacyChangedForMe) {
            sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, 200, null);
        }
    }

    /**
     * Pushed form of the user-config handler. It applies media limits, remote SDK JSON, face
     * detect, Opus, flow control and audio, sending a full provision after the media limits and
     * again after Opus. It reads the login user without a check.
     */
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

        String key = mDBA.getLoginUser().getId() + "_enableFaceDetect";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("enableFaceDetect", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, con.getEnableFaceDetect());
        editor.commit();

        mProvision.setEnableOpus(con.isEnableOpus());
        sendProvision();

        if (con.getFlowControl() != null) {
            saveEnableNewFc(con.getFlowControl().equalsIgnoreCase("true"));
        }
        sendAudioConfig(con.getAudioConfig());
    }

    /**
     * Stores the pushed room and tells the activity; parse or store errors are only printed.
     */
    private void handleAddCmr(String message) {
        try {
            CloudMeetingRoom cmr = JsonUtils.fromJson(message, CloudMeetingRoom.class);
            mDBA.createOrUpdateCmr(cmr);
            sendMessage(Msg.Business.BS_CMR_ADDED, 200, cmr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only rooms already stored are updated; unknown ones are ignored.
     */
    private void handleUpdateCmr(String message) {
        try {
            CloudMeetingRoom cmr = JsonUtils.fromJson(message, CloudMeetingRoom.class);
            if (mDBA.existCmr(cmr.getId())) {
                mDBA.createOrUpdateCmr(cmr);
                sendMessage(Msg.Business.BS_CMR_UPDATED, 200, cmr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only nemos with a stored config are updated; the activity gets the nemo id and flag in the
     * bundle.
     */
    private void handleUpdateObserverPermission(String message) {
        try {
            UpdateObserverPermission update = JsonUtils.fromJson(message, UpdateObserverPermission.class);
            if (mDBA.getDeviceConfig(update.getNemoId()) != null) {
                mDBA.updateObserverPermission(update.getNemoId(), update.isHasObserverPermission());
                Bundle data = new Bundle();
                data.putLong("nemoId", update.getNemoId());
                data.putBoolean("hasObserverPermission", update.isHasObserverPermission());
                sendMessage(Msg.Business.BS_OBSERVER_PERMISSION_UPDATED, 200, 0, null, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device id is read before the event is deleted; the 500 ms flush groups further removals.
     */
    private void handleRemoveKeyEvent(long keyid) {
        KeyNemoEvent event = mDBA.getKeyNemoEvent(keyid);
        cachedKeyEvent.add(event.getDevice());
        mDBA.removeKeyNemoEvent(keyid);
        delayRealNotifHandler.removeCallbacks(delayKeyEven);
        delayRealNotifHandler.postDelayed(delayKeyEven, 500);
    }

    /**
     * Looks the VOD up by favourite id; one missing locally is logged and nothing is sent.
     * Otherwise it is deleted, the key event with the same file id loses its favourite mark, and
     * the stored VOD goes to the activity.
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
        sendMessage(Msg.Business.BS_REMOVE_FAVORITE_VOD, dbVod);
    }

    /**
     * All VODs of the room are cleared and the room id sent.
     */
    private void handleClearCMRVod(String message) {
        ClearCMRVod curMessage = JsonUtils.fromJson(message, ClearCMRVod.class);
        mDBA.clearCMRVodsByCMRId(curMessage.getMeetingRoomid());
        sendMessage(Msg.Business.BS_CLEAR_CMR_VOD, 200, curMessage.getMeetingRoomid());
    }

    /**
     * Created, updated and deleted meetings only pass their id on to the activity.
     */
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

    /**
     * A non-empty enterprise id marks the user as in an enterprise, tells the activity and starts
     * the contact download with insert allowed.
     */
    private void handleAddContactMemberToEnterPrise(String message) {
        UpdateUserEnterpriseStatus updateUserEnterpriseStatus = JsonUtils.fromJson(message,
                UpdateUserEnterpriseStatus.class);
        if (!TextUtils.isEmpty(updateUserEnterpriseStatus.getEnterpriseId())) {
            mDBA.updateLoginResponseUserinEnterpriseById(true);
            sendMessage(Msg.Business.BS_ADD_ENTERPRISE, null);
            initContactZip(true);
        }
    }

    /**
     *  处理 voteStart 服务通知
     */
    private void handleVoteStart(NotificationRest data){
        if (data==null){
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteStart" + data.getContent());
        // Vote notices are parsed into their response types and passed to the activity.
        VoteStartResponse response= JsonUtils.fromJson(data.getContent(),VoteStartResponse.class);
        sendMessage(Msg.Business.BS_VOTE_START, response);
    }
    /**
     * 对端挂断通知
     */
    private void remoteHangUp(){
        L.i("BMP","remoteHangUp");
        Message msg = Message.obtain();
        msg.what = Msg.Business.BS_REMOTE_HANGUP;
        sendMessage2Activity(msg);
    }

    private void hangUpResponse(){
        L.i("BMP","remoteHangUp");
        Message msg = Message.obtain();
        msg.what = Msg.Business.BS_HANGUP_RESPONSE;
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
        sendMessage(Msg.Business.BS_VOTE_STOP, response);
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
        sendMessage(Msg.Business.BS_PUBLIC_ANSWER, response);
    }

    /**
     * 处理 voteScanUser 服务通知，不带内容转发
     */
    private void handleVoteScanUser(NotificationRest data){
        if (data==null){
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteScanUser" + data.getContent());
        sendMessage(Msg.Business.BS_VOTE_SACNUSER, null);
    }

    /**
     * 更新企业联系人
     */
    public void handleUpdateContactEnterPrise() {
        // Tells the activity to reset enterprise contacts; nothing is stored.
        sendMessage(Msg.Business.BS_ENTERPRISE_CONTACT_RESET, null);
    }

    /**
     * 清空企业联系人，并重置通讯录状态
     */
    public void handleClearContactEnterPrise(){
        // Besides wiping contacts and the inserted flag, it clears the stored enterprise id and
        // sets the version to 0, so the next download starts from scratch.
        mDBA.updateLoginResponseUserinEnterpriseById(true);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
        mDBA.cleanContactTable();

        name = mDBA.getLoginUser().getId() + "_" + "isInsertData";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("contactstate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, false);
        editor.putString(mDBA.getLoginUser().getId()+"enterpriseId","");
        editor.putInt(mDBA.getLoginUser().getId() + "_" + "version",0);
        editor.commit();

        sendMessage(Msg.Business.BS_DELETE_ENTERPRIS, null);
    }
    /**
     * 清空企业联系人后重新加载通讯录
     */
    public void handleClearAndAddContactEnterPrise(){
         // Wipes contacts and then starts a fresh download with insert allowed.
         clearContactEnterPrise();
         initContactZip(true);
    }

    /**
     * Wipes contacts and the inserted flag but keeps the stored version and enterprise id, then
     * tells the activity of a delete followed by an add.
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

        sendMessage(Msg.Business.BS_DELETE_ENTERPRIS, null);
        mDBA.updateLoginResponseUserinEnterpriseById(true);
        sendMessage(Msg.Business.BS_ADD_ENTERPRISE, null);
    }


    /**
     * 处理移出企业的通知，清空企业联系人
     */
    private void handleDeleteContactMemberToEnterPrise(String message) {
        UpdateUserEnterpriseStatus updateUserEnterpriseStatus = JsonUtils.fromJson(message,
                UpdateUserEnterpriseStatus.class);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise start: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise()+"："+"updateUserEnterpriseStatus："+ updateUserEnterpriseStatus.toString()+"："+ "getEnterpriseId："+updateUserEnterpriseStatus.getEnterpriseId());
        // Acts only when the notice names an enterprise.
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

            sendMessage(Msg.Business.BS_DELETE_ENTERPRIS, null);
        }
    }

    private void sendScheduleNotification(String db_id) {
        Message msg = Message.obtain();
        msg.what = Msg.Business.BS_SCHEDULED_MEETING_NOTIFY;
        msg.obj = db_id;
        sendMessage2Activity(msg);
    }

    /**
     * Looks the VOD up by favourite id; one missing locally is logged and nothing is sent.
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
        sendMessage(Msg.Business.BS_CMR_VOD_REMOVED, 200, 0, dbVod);
    }

    private void handleKeyEvent(long userId, String message) {
        KeyNemoEvent event = JsonUtils.fromJson(message, KeyNemoEvent.class);
        event.setFavority(isKeyEventFavorite(userId, event));
        try {
            cachedKeyEvent.add(event.getDevice());
            mDBA.saveTopKeyEvent(event);
        } catch (Exception e) {
            L.e("BMP", "sql error", e);
        }
        if (event.getType() == 1) {
            delayRealNotifHandler.removeCallbacks(delayKeyEven);
            delayRealNotifHandler.postDelayed(delayKeyEven, 1000);
        }
    }

    private boolean isKeyEventFavorite(long userId, KeyNemoEvent event) {
        return userId == event.getAuthor() && (event.getType() == 0 ||
                event.getType() == 2);
    }


    /**
     * Only stored contacts are updated; the friend id must be numeric.
     */
    private void handleFriendUpdated(NotificationContent con) {
        long id = Long.parseLong(con.getFriendid());
        UserProfile profile = mDBA.getContactById(id);
        if (profile != null) {
            profile.setDisplayName(con.getDisplayname());
            profile.setProfilePicture(con.getProfilepicture());

            mDBA.createOrUpdateContact(profile);

            sendMessage(Msg.Business.BS_CONTACT_UPDATED, profile);
        }
    }

    /**
     * All enterprises are deleted and the activity told.
     */
    private void handleEnterpriseContactReset() {
        mDBA.deleteAllEnterprises();
        sendMessage(Msg.Business.BS_ENTERPRISE_CONTACT_RESET, null);
    }

    /**
     * Only stored devices are updated; the message carries the nemo id and avatar in the bundle.
     */
    private void handleNemoAvatarChanged(NotificationContent con) {
        long nemoId = con.getNemoid();
        String avatar = con.getAvatar();
        UserDevice dev = mDBA.getDeviceById(nemoId);
        if (dev != null) {
            dev.setAvatar(avatar);

            mDBA.updateDevice(dev);

            Message msg = Message.obtain();
            msg.what = Msg.Business.BS_NEMO_AVATAR_CHANGED_RESPONSE;
            msg.arg1 = 200;
            msg.getData().putLong("nemoId", nemoId);
            msg.getData().putString("avatar", avatar);
            sendMessage2Activity(msg);
        }
    }

    /**
     * Saves the VOD. When someone else made it, a bar message and a Xiaomi bar message go out:
     * type 2 names the device, other types name the operator or a generic someone. The activity
     * gets the device id. Any error is logged and nothing is sent.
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
            sendMessage(Msg.Business.BS_CMR_VOD_ADDED, 200, Long.valueOf(vod.getDevice()));
        } catch (Exception e) {
            L.e("BMP", "handle add favorite vod error, userId=" + userId + ",error msg is" + e.getMessage());
        }
    }

    /**
     * Same as the CMR VOD handler, but answered as BS_ADD_FAVORITE_VOD_RESPONSE.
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
            sendMessage(Msg.Business.BS_ADD_FAVORITE_VOD_RESPONSE, 200, Long.valueOf(vod.getDevice()));
        } catch (Exception e) {
            L.e("BMP", "handle add favorite vod error, userId=" + userId + ",error msg is" + e.getMessage());
        }
    }

    /**
     * Only stores the changed VOD; nothing is sent.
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
     * Only stored devices get the new presence.
     */
    private void processDevicePresence(String msg, long userId) {
        NotificationContent con = JsonUtils.fromJson(msg, NotificationContent.class);
        UserDevice dev = mDBA.getDeviceById(con.getDeviceId());
        if (dev != null) {
            dev.setPresence(con.getPresence());
            mDBA.createOrUpdateDevice(dev);
            sendMessage(Msg.Business.BS_DEVICE_PRESENCE_UPDATE, dev);
        }
    }

    /**
     * On success the name is stored and the reload requested before the reply is sent.
     */
    private void handleNemoNameChangedResq(Message msg) {
        if (msg.arg1 == 200) {
            long nemoId = msg.getData().getLong("nemoId");
            String nemoName = msg.getData().getString("nemoName");
            handleNemoNameChanged(nemoName, nemoId);
            sendMessage(Msg.Business.BS_UPDATE_NEMO_NAME, msg.arg1, nemoName);
        } else {
            sendMessage(Msg.Business.BS_UPDATE_NEMO_NAME, msg.arg1, msg.obj);
        }
    }

    private void handleNemoNameChanged(String nemoName, long nemoId) {
        mDBA.updateNemoName(nemoName, nemoId);
        sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, null);
    }


    /**
     * 根据通知同步小鱼圈成员的增删
     * 
     * @param obj
     */
    private void handleNemoCircleChanged(NotificationContent obj) {
        // Works from the stored circle: current members are indexed by id, and removed ones found
        // there are deleted in one batch. Added ones not already present get a membership, with
        // missing devices or contacts created from the notice. An unknown circle is ignored.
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
            if (obj.getAddedNemos() != null && obj.getAddedNemos().size() > 0) {
                for (NemoCircleAuthDevice device : obj.getAddedNemos()) {
                    if (!deviceMap.containsKey(device.getId())) {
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

    /**
     * Called with null everywhere in this class, as a refresh signal to the activity.
     */
    private void sendNotificationsMessage(List<Notification> objArray) {
        L.d("BusinessModuleProcessor, sendNotificationsMessage: " + objArray);
        Message toService = Message.obtain();
        toService.obj = objArray;
        toService.what = Msg.Business.BS_REAL_NOTIFICATION;
        sendMessage2Activity(toService);
    }

    private void sendNotificationBarMessage(ToNotificationBar o) {
        List<ToNotificationBar> list = new ArrayList<ToNotificationBar>();
        list.add(o);
        sendNotificationBarMessage(list);
    }

    private void sendNotificationBarMessage(List<ToNotificationBar> objArray) {
        L.d("BusinessModuleProcessor, sendNotificationBarMessage: " + objArray);
        Message toService = Message.obtain();
        toService.obj = objArray;
        toService.what = Msg.Business.BS_REAL_TO_NOTIFICATION_BAR;
        sendMessage2Activity(toService);
    }

    /**
     * Uses the same URL rule as crash logs and appends the description to the archive name.
     * Returns early without a profile or device.
     */
    private void sendFeedback(String desc) {
        LoginResponse loginResponse = mDBA.getLoginResponse();
        if (loginResponse == null || loginResponse.getUserProfile() == null
                || loginResponse.getUserDevice() == null)
            return;
        if (loginParams != null) {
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
        com.valvirex.android.account.AccountRestApi.getInstance().sendActivationCode(mBusinessThread, phoneNumber,deviceSn,channel);
    }

    public void SyncUserConfig(){
        com.valvirex.android.account.AccountRestApi.getInstance().syncUserSettings(mBusinessThread);
    }

    /**
     * The play URL is signed before it is returned.
     */
    public String getVodUri(long id, String code) {
        String uriStr = UrlManager.getInstance().getVodPlayUrl(code,id);
        return SignUtil.signUri(uriStr, null).toString();
    }

    public void updateNemoCircle(Message msg) {
        long mNemoId = msg.getData().getLong("nemoId");
        String mNemoCircleData = msg.getData().getString("nemoCircleData");
        com.valvirex.android.account.AccountRestApi.getInstance().saveNemoCircle(mNemoId,mNemoCircleData);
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
     * Order: clear the provision's identity, UrlManager and the key; mark logout in the store;
     * clear customization and user config; dispose every pending HTTP observer; stop push; tell
     * the activity. With the key cleared, a late reply tagged with the old session fails the
     * session check in handleMessage.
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
        msgLogout.what = Msg.Business.BS_STOP_PUSH;
        sendMessage2Push(msgLogout);

        sendMessage(Msg.Business.BS_LOGOUT, null);
    }

    /**
     * Unlike logout, it deletes the login data, does not tell the activity, and leaves preferences
     * and observers alone.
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
        msgLogout.what = Msg.Business.BS_STOP_PUSH;
        sendMessage2Push(msgLogout);
    }

    /**
     * Same as anonymousLogout, but asks the push module for a remote stop.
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
        msgLogout.what = Msg.Business.BS_REMOTE_STOP_PUSH;
        sendMessage2Push(msgLogout);
    }

    private void sendPushNotificationToken(String token, Long uid) {
        com.valvirex.android.account.AccountRestApi.getInstance().uploadPushToken(mBusinessThread,token,uid.longValue());
    }

    /**
     * A store failure is logged and nothing is batched.
     */
    public void markEventPlayed(long eventId) {
        try {
            KeyNemoEvent event = mDBA.setKeyNemoEventPlayed(eventId);
            cachedKeyEvent.add(event.getDevice());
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

    public List<DepartmentsMumber> getDepartmentsMumberList(String departmentId, int count, int offset){
        return mDBA.queryMembersByDepartmentId(departmentId, count, offset);
    }

    public List<DepartmentsMumber> getDepartmentsMumberList(int count, int offset){
        return mDBA.queryMembersByDepartmentId(count, offset); 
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
    
    public List<DepartmentsMumber> searchMembersByKeyword(String keyWord, int count, int offset){
        return mDBA.searchMembersByKeyword(keyWord, count, offset);
    }

    /**
     * Own devices always return true. Otherwise it returns the login user's privacy flag in a
     * circle of that nemo, or false when no such entry has one.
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
                    if (un.getUser() != null && un.getUser().getId() == response.getUserProfile().getId() && un.getPrivacy() != null) {
                        return un.getPrivacy();
                    }
                }
            }
        }
        return false;
    }

    public boolean checkDataLoaded(int type) {
        return dataRecorder.getLoaded(type);
    }

    public void saveXiaoyuLiveState() {
        new LocalConfigPreference(mContext).setRedTipVisible(mDBA.getLoginUser().getId(), true);
    }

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

    /**
     * Fixed debug values read by readProvFromPref.
     */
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

    /**
     * The user's enterprises come back as 4700. The stored enterprise is asked for from version 0,
     * so that its users, devices and groups come whole.
     */
    public void syncEnterpriseContact(){
        ContactManager.getInstance().syncEnterpriseContact(mBusinessThread,
                ContactStatePreference.getInstance().getEnterpriseId(mDBA.getLoginUser().getId()), 0);
    }
}
