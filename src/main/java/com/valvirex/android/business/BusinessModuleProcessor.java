package com.valvirex.android.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.utils.ThreadedHandler;
import android.utils.VersionUtil;
import android.utils.imagecache.ImageLoader;
import com.valvirex.android.account.AccountRestApi;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.account.DeviceManager;
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.preferences.AdminPreference;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.preferences.LocationPreference;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.RemoteUri;
import com.growingio.android.sdk.collection.GrowingIO;
import com.huawei.android.pushagent.api.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import vulture.call.DebugPreferences;
import vulture.module.base.ModuleTag;
import vulture.module.base.ModuleContainer;

/**
 * Business module msg process core
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {
    private static final int CALL_HISTORY_ANSWER = 1;
    private static final int CALL_HISTORY_OUTGOING = 0;
    private static final int CALL_HISTORY_REJECT = 2;
    private static final String TAG = "BMP";

    private ModuleContainer mContainer;
    private Context mContext;

    private ThreadedHandler mBusinessThread;
    private DatabaseAccessor mDBA;
    private static int sequence = -1;

    private long lastLoginTime;
    private LoginParams loginParams;

    private DebugPreferences mDebugPref;
    private LocalConfigPreference localConfigPreference; //本地应用程序配置
    private Provision mProvision;

    private AlbumUploadManager mAlbumUploadManager;

    private LocationPreference appLocationPreference;

    private AdminPreference cmrPreference;

    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();

    private WelcomeImageManager welcomeImageManager;

    private EventReportManager eventReportManager;

    private ImageLoader imageLoader;

    private Set<Long> cachedKeyEvent = new HashSet<Long>();

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the delayed
     * runnables below run there, and the constructor must be called on a thread that has a Looper.
     */
    private Handler delayRealNotifHandler = new Handler();

    // Notifies that the recording file is ready, after a delay
    private Runnable delayRecordingFile = new Runnable() {
        @Override
        public void run() {
            sendMessage(4040, null);
        }
    };

    // Sends the collected key events in one batch and starts a new batch
    private Runnable delayKeyEven = new Runnable() {
        @Override
        public void run() {
            sendMessage(4043, cachedKeyEvent);
            // The set is replaced rather than cleared because the message keeps a reference to the
            // old set, and clearing it would empty the batch the receiver gets.
            cachedKeyEvent = new HashSet<Long>();
        }
    };

    private String name = null;
    private boolean isCanInsert = true;

    public BusinessModuleProcessor(ModuleContainer container, Context context) {
        mContainer = container;
        mContext = context;
        mDBA = new DatabaseAccessor();
        mDebugPref = new DebugPreferences(mContext);
        localConfigPreference = new LocalConfigPreference(mContext);
        mProvision = new Provision();
        // The device type is fixed here because setRTCSDKConfig builds the RemoteUri from
        // mProvision.getDeviceType().
        mProvision.setDeviceType(DeviceType.SOFT);
        appLocationPreference = new LocationPreference(mContext);
        cmrPreference = new AdminPreference(mContext);
        eventReportManager = new EventReportManager(mContext);
        imageLoader = ImageLoader.getInstance();
    }


    /**
     * All managers share the one business thread handler, so their callbacks arrive on the same
     * thread as this processor's work.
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
        try {
              // If the stored-login check throws, the user is treated as needing login and no
              // session is restored.
              needLogin = mDBA.checkNeedLogin();
        } catch (Throwable e) {
            L.i(TAG, ">>init error", e);
            needLogin = true;
        }
        // This runs whether or not a login is needed, and it returns early when no login response
        // is stored.
        sendMyInfoToModule();
        //login by prefernence
        if (!needLogin) {
            LoginResponse response = mDBA.getLoginResponse();
            if (response != null) {
                config = mDBA.getServerConfigResp();
                if(config != null) {
                    // ServerConfigResponse and NetServerConfig are different types, so the config
                    // is copied through a JSON round trip, with fields matched by their JSON
                    // names.
                    NetServerConfig serverConfig=JsonUtils.fromJson(JsonUtils.toJson(config), NetServerConfig.class);
                    UrlManager.setServerConfig(serverConfig);
                }
                UrlManager.setUserId(response.getUserProfile().getId());
                // startPush reads the web socket URI from UrlManager, so the server config, user
                // id and security key are set before it.
                RestManager.getInstance().initServices(response.getSecurityKey());
                configUri(response);

                checkCrashLog(response);

                startPush();
                localConfigPreference.setAccountId(response.getUserProfile().getId());
                registerPushNotification(response.getUserDevice().getId());


            }
            syncUserRelatedData();
            readProvFromPref();

            // Only on mobile data does the saved net mode apply. On any other network the higher
            // limits are always used.
            if (isMobileNetType()) { //移动网络
                setSaveNetMode2Provision(localConfigPreference.getNetMode());
            } else {
                setSaveNetMode2Provision(false);
            }

            // This runs after the net-mode limits, so the full provision is sent after the partial
            // link-limit update.
            setRTCSDKConfig();

            // These managers are created only on the restored-login path. In the other case they
            // stay null.
            mAlbumUploadManager = new AlbumUploadManager(mDBA, handler);
            welcomeImageManager = new WelcomeImageManager(mContext, mDBA);
            asyncLoadPhoneContact();

            setBuglyData();
            setGrowingIOCS();

            MeetingManager.getInstance().getPrivateUiCustomizationState(response.getUserDevice().getId());
        }
    }

    //设置到ProVision里面
    private void setRTCSDKConfig(){
        LoginResponse response = mDBA.getLoginResponse();
        if (response != null) {
            mProvision.setMaxResolutionTx(response.getResolution());
            mProvision.setMaxResolutionRx(response.getRxResolution());
            mProvision.setMaxFrameRateTx(response.getFramerate());
            mProvision.setMaxFrameRateRx(response.getRxFramerate());
            mProvision.setDeviceId(response.getUserDevice().getId());
            UserProfile profile = response.getUserProfile();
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
    }
    //设置生效到ProVision里面
    private void setRTCSDKConfig(LoginResponse response){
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

    private void setBuglyData(){
        // Bugly 获取crash时用户信息
        String phone = "";
        String uid = "";
        String did = "";
        // The Bugly user id has the form phone|name|uid|did. For example, uid 42 with no stored
        // device gives "phone|name|42|". The phone is blurred first.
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
        // Nothing is sent when no login response is stored.
        if (mDBA == null || mDBA.getLoginResponse() == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 4524;
        msg.obj = mDBA.getLoginResponse();
        mContainer.sendModuleMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.SHARING_MODULE, msg);
    }

    private void registerPushNotification(Long userId) {
        // The manufacturer match ignores case. Xiaomi devices register with MiPush, and every
        // other device requests a Huawei push token.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { //小米推送
            com.xiaomi.mipush.sdk.c_2.a(mContext);
            try {
                ApplicationInfo applicationInfo = mContext.getPackageManager().
                        getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                // MiPush registration happens only after the package's meta-data lookup succeeds.
                // A NameNotFoundException is logged and registration is skipped.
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
        L.i(TAG, "token send = " + newToken);
        // This delegates to the overload that takes the token first, so the argument order differs
        // between the two.
        sendPushNotificationToken(newToken, userId);
    }

    private void asyncLoadPhoneContact() {
        // Contacts are read on the shared AsyncTask pool. Until the read finishes,
        // ContactUtils.userPhoneContact keeps its previous value.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ContactUtils.userPhoneContact = ContactUtils.readAllContacts(mContext);
            }
        });
    }

    private void setSaveNetMode2Provision(boolean mode) {
        // The capacity is 2 because exactly two keys are always put.
        Map<String, Object> changeAttrs = new HashMap<String, Object>(2);
        if (mode) {
            // The saving mode caps both directions at 512000, which is 1/20 of the 10240000 used
            // otherwise.
            changeAttrs.put("KEY_DBA_UP_LINK_LIMIT", 512000L);
            changeAttrs.put("KEY_DBA_DOWN_LINK_LIMIT", 512000L);
        } else {
            changeAttrs.put("KEY_DBA_UP_LINK_LIMIT", 10240000L);
            changeAttrs.put("KEY_DBA_DOWN_LINK_LIMIT", 10240000L);
        }
        sendProvision(JsonUtils.toJson(changeAttrs));
    }

    private boolean isMobileNetType(){
        if(mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives null here and counts as not mobile. A null context also
            // returns false.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    private void startPush() {
        L.i(TAG, "startPush");
        Message message = Message.obtain();
        // The push module receives the web socket URI as the payload of message 4000.
        message.what = 4000;

        message.obj = UrlManager.getInstance().getWebSocketUri();

        sendMessage2Push(message);
    }
    private Message obtainMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = what;
        return msg;
    }
    private void sendMessage2Push(Message msg) {
        mContainer.sendModuleMessage(ModuleTag.BUSINESS_MODULE,
                ModuleTag.PUSH_MODULE, msg);
    }

    private void sendMessage2Activity(Message msg) {
        mContainer.sendModuleMessage(ModuleTag.BUSINESS_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    private void sendMessage2Call(Message msg) {
        mContainer.sendModuleMessage(ModuleTag.BUSINESS_MODULE,
                ModuleTag.CALL_MODULE, msg);
    }

    private void sendMessage2Audio(Message msg) {
        mContainer.sendModuleMessage(ModuleTag.BUSINESS_MODULE,
                ModuleTag.AUDIO_MODULE, msg);
    }
}
