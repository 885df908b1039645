/*
 * Drives automation testing against a remote service reached over AIDL. A broadcast receiver takes
 * startup, enable and shutdown messages; startup binds the service, and the connection callback
 * calls start, which registers a Messenger handler and launches a worker thread. The handler turns
 * service messages into static result strings (call state, upload result, no-remote messages,
 * alarm info) that callers poll through getters and reset with the clear methods. Instance methods
 * forward login, call and log actions to the service. All of this shares static fields used by the
 * singleton, receiver and handler, and enable has no effect until start has succeeded.
 */
package com.valvirex.android.autotest;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.utils.CpuInfo;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.ReportEvent;
import com.jalrovik.net.manager.UrlManager;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vulture.call.DebugPreferences;

public class AutoTest {

    private final static Logger LOGGER = Logger.getLogger(AutoTest.class.getName());

    /**
     * Result strings: null means nothing reported since the last clear.
     */
    private static String callState = null;
    private static String uploadResult = null;
    private static String noRemoteMessages = null;
    private static String alarmInfo = null;

    /**
     * Set by CA_PREPARE_CALL_INDEX messages and used by hangUp, answerCall and rejectCall to pick
     * the call.
     */
    private int callIndex;
    /**
     * Stored by placeCall and passed back to the service in answerCall.
     */
    private String remoteUri;

    private static Context context;

    private static AutoTest INSTANCE = new AutoTest();

    private static AutoTestHandler messageHandler;
    private static AutoTestThread autoTestThread;

    /**
     * enabled tracks the last applied enable value; started is set only when start finishes its
     * setup.
     */
    private static boolean enabled = false;
    private static boolean started = false;
    private static boolean enableTcp = false;

    private static IServiceAIDL remoteService = null;

    private static DebugPreferences vultureModule;

    public static AutoTest getInstance() {
        return INSTANCE;
    }

    public static String getCallState() {
        return callState;
    }

    public static void clearCallState() {
        callState = null;
    }

    public static String getUploadResult() {
        return uploadResult;
    }

    public static void clearUploadResult() {
        uploadResult = null;
    }

    public static String getNoRemoteMessages() {
        return noRemoteMessages;
    }

    public static void clearNoRemoteMessages() {
        noRemoteMessages = null;
    }

    public static String getAlarmInfo() {
        return alarmInfo;
    }

    public static void clearAlarmInfo() {
        alarmInfo = null;
    }

    public static void start(Context appContext, IServiceAIDL remoteService, boolean enableTcp) {
        // A second start, including one from a repeated service connection, returns here.
        if (started) {
            LOGGER.info("AutoTest already started, return");
            return;
        }

        context = appContext;
        AutoTest.remoteService = remoteService;

        // Turns on event reporting in the debug preferences.
        vultureModule = new DebugPreferences(context);
        vultureModule.setEnableEventReport(true);

        LOGGER.info("AutoTest started...");
        try {
            // If registering the Messenger or starting the thread throws, started stays false, so
            // the enable(true) below changes nothing.
            messageHandler = new AutoTestHandler(INSTANCE);
            remoteService.registerClient(new Messenger(messageHandler));
            autoTestThread = new AutoTestThread(context, remoteService, enableTcp);
            autoTestThread.start();
            started = true;
        } catch (Exception e) {
        }

        enable(true);
    }

    public static void enable(boolean checked) {
        // Repeating the current value does nothing.
        if (enabled == checked) {
            LOGGER.info("won't perform it: " + checked);
            return;
        }
        LOGGER.info("enableAutoTest: " + checked);
        // Before start, enabled is not updated, so the same request made after start still runs.
        if (started) {
            scheduleSetRun(checked);
            if (autoTestThread != null) {
                autoTestThread.setEnabled(checked);
            }
            enabled = checked;
        }
    }

    /**
     * Waits on a Handler bound to the calling thread's looper: every 5000 ms it checks whether
     * push is active and, once it is, sends one start or stop request; it gives up only if the
     * service has been cleared.
     */
    private static void scheduleSetRun(final boolean run) {
        if (remoteService != null) {
            final Handler handler = new Handler();
            final Runnable mLongPressed = new Runnable() {
                public void run() {
                    if (remoteService == null) {
                        return;
                    }
                    try {
                        if (remoteService.isPushActive()) {
                            // The room id is read from preferences at send time, not when
                            // scheduled.
                            final String request = buildRunRequest(run, vultureModule.getAutotestRoomId());
                            remoteService.sendAutoTestMessage(request);
                        } else {
                            handler.postDelayed(this, 5000);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(mLongPressed, 5000);
        }
    }

    public static void shutdown() {
        // The worker thread is stopped only if it was started and is still running; the flags are
        // reset either way.
        if (started && autoTestThread != null && autoTestThread.isAlive()) {
            autoTestThread.shutdown();
        }
        started = false;
        enabled = false;
        unbindNemoService();
    }

    /**
     * Builds the run command; for run true and room 12 it yields
     * {"request":[{"roomid":"12","command":"startrun"}]}, and on a JSON error it yields the empty
     * string.
     */
    private static String buildRunRequest(final boolean run, final int roomId) {
        JSONObject request = new JSONObject();
        JSONArray requestArray = new JSONArray();
        JSONObject requestJSON = new JSONObject();

        String requestStr = "";
        try {
            final String command = (run) ? "startrun" : "stoprun";
            requestJSON.put("roomid", String.valueOf(roomId));
            requestJSON.put("command", command);
            requestArray.put(requestJSON);
            request.put("request", requestArray);

            requestStr = request.toString();
        } catch (JSONException e) {
            LOGGER.info("fail to create request: " + e);
            e.printStackTrace();
        }

        // Ensures the caller gets a non-null string even if toString returned null.
        if (requestStr == null) {
            requestStr = "";
            LOGGER.info("fail to create request by toString exception.");
        }
        return requestStr;
    }

    private static void bindNemoService() {
        // The implicit service intent is turned into an explicit one; if that yields null nothing
        // is bound and start never runs.
        Intent ipcService = IntentActions.Service.createExplicitFromImplicitIntent(context,
                new Intent(IntentActions.Service.getNemoService(context)));
        if (ipcService != null) {
            context.bindService(ipcService, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private static void unbindNemoService() {
        LOGGER.info("unBind service");
        // context is cleared on disconnect, after which there is nothing to unbind.
        if (context == null) {
            return;
        }
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            LOGGER.info("service not bound: " + e);
        }
    }


    public static class AutoTestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentActions.Receiver.START_AUTOTEST.equals(intent.getAction())) {
                LOGGER.info("not my action:" + intent.getAction());
                return;
            }

            // Preferences are loaded when needed so the automation flag can be checked.
            if (vultureModule == null) {
                vultureModule = new DebugPreferences(context);
            }
            // Since vultureModule is set above, this returns when not started and automation
            // testing is off, clearing the field so the next broadcast rereads the preference.
            if (!(vultureModule == null || started || vultureModule.getEnableAutomationTest())) {
                vultureModule = null;
                return;
            }
            String msg = intent.getStringExtra("msg");
            LOGGER.info("receiver got msg: " + msg);
            // startup only binds; start runs later in onServiceConnected with the enableTcp saved
            // here.
            if ("startup".equals(msg)) {
                if (!started) {
                    // The application context is kept because the receiver's context is only valid
                    // during onReceive.
                    AutoTest.context = context.getApplicationContext();
                    enableTcp = intent.getBooleanExtra("enableTcp", false);
                    bindNemoService();
                }
            } else if ("enable".equals(msg)) {
                if (started) {
                    enable(intent.getBooleanExtra("checked", false));
                } else {
                    LOGGER.info("enable not perform.");
                }
            } else if ("shutdown".equals(msg)) {
                shutdown();
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Posts an empty message to the handler; for example 4042 starts a log upload.
     */
    public void sendMessageWhat(int what) {
        messageHandler.sendEmptyMessage(what);
    }

    public void login(String url, String userName, String password) {
        try {
            // The frequency reading is divided by 100000, so a reading of 1800000 gives 18.
            int maxFreq = CpuInfo.readCurFreq() / 100000;
            int cpuCore = Runtime.getRuntime().availableProcessors();
            String hardWareName = CpuInfo.readHardware();
            UrlManager.reset();
            String uuid = getDeviceId2();
            // The result arrives later as a BS_LOGIN_RESPONSE message, which sets callState.
            remoteService.login(new LoginParams(userName, password, maxFreq, cpuCore, hardWareName, uuid, 0x01));
        } catch (RemoteException e) {
            // A failed remote call is reported through callState like a failed login.
            callState = "failed";
        }
    }

    public void logout() {
        try {
            remoteService.logout();
        } catch (RemoteException e) {

        }
    }

    public void placeCall(String uri) {
        this.remoteUri = uri;
        Intent dialIntent = new Intent();
        CallIntent.putExtra(dialIntent, IntentActions.Call.OUTGOING,
                null, null, PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, uri, "", "automation");
        // The stored context is the application context, and starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialIntent);
    }

    public void hangUp() {
        try {
            LOGGER.info("AutoTest hangUp method, callIndex is:" + callIndex);
            // Drops the call whose index came from the last CA_PREPARE_CALL_INDEX message.
            remoteService.dropCall(callIndex, "");
        } catch (RemoteException e) {

        }
    }

    public void upgradeCall() {
        try {
            LOGGER.info("AutoTest upgrade method, callIndex is:" + callIndex);
            remoteService.upgradeCall(CallMode.CallMode_AudioVideo);
        } catch (RemoteException e) {

        }
    }

    public boolean answerCall() {
        // Answers only when the handler last recorded the connected state; otherwise returns false
        // without calling the service.
        if (callState == "connected") {
            try {
                remoteService.answerCall(true, callIndex, remoteUri, PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, false);
            } catch (RemoteException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean rejectCall() {
        try {
            remoteService.dropCall(callIndex, "");
        } catch (RemoteException e) {
            return false;
        }
        return true;
    }

    public boolean isLoggedIn() {
        boolean isLoggedIn;

        try {
            // checkNeedLogin is inverted; a failed remote call counts as not logged in.
            isLoggedIn = !remoteService.checkNeedLogin();
        } catch (RemoteException e) {
            return false;
        }
        if (!isLoggedIn) {
            return false;
        }
        return true;
    }

    public void enableVulture() {
        DebugPreferences debugPreferences = new DebugPreferences(context);
        // Turns on auto-answer in the debug preferences.
        debugPreferences.setAutoAnswer(true);
    }

    /**
     * One static connection object, so unbindNemoService releases exactly what bindNemoService
     * bound.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IServiceAIDL.Stub.asInterface(service);
            // Binding completing is what starts the test machinery, using the enableTcp taken from
            // the startup broadcast.
            start(context, remoteService, enableTcp);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Shutdown runs while context is still set, so its unbind can use it; both fields are
            // cleared afterwards.
            if (started) {
                shutdown();
            }
            remoteService = null;
            context = null;
        }
    };

    /**
     * Created in start, so it runs on the looper of the thread that called start; it writes the
     * static result strings read by the getters.
     */
    private static class AutoTestHandler extends Handler {
        private AutoTest autoTest;

        public AutoTestHandler(AutoTest autoTest) {
            this.autoTest = autoTest;
        }

        @Override
        public void handleMessage(Message msg) {
            LOGGER.info("AutoTest thread handle message, msg.what:" + msg.what);
            switch (msg.what) {
                // When push becomes active again and testing is enabled, the start command is
                // scheduled again.
                case Msg.Push.WS_ACTIVE: {
                    if (started && enabled) {
                        LOGGER.info("notify AutoTest vulture.module to resend start command");
                        scheduleSetRun(true);
                    }
                    break;
                }
                case 4042: {
                    try {
                        autoTest.uploadLogs();
                    } catch (RemoteException e) {
                    }
                    break;
                }
                case Msg.Business.BS_LOGIN_RESPONSE: {
                    Object obj = msg.obj;

                    // The login result, which SignInHandler waits for: the user's id, or a failure.
                    if (obj instanceof Exception) {
                        callState = "failed";
                    } else if (obj instanceof RestMessage) {
                        callState = "failed";
                    } else if (obj instanceof LoginResponse) {
                        // A login response for user 42 stores "UserId=42".
                        callState = "UserId=" + ((LoginResponse) obj).getUserProfile().getId();
                    }
                    break;
                }
                case Msg.Call.CA_REPORT_CALL_EVENT: {
                    ReportEvent event = (ReportEvent) msg.obj;
                    if (event == null || event.getCollection() == null || event.getContent() == null) {
                        LOGGER.severe("bad Event, event:" + event);
                        break;
                    }
                    // Only AlarmEvent entries are kept: NO_REMOTE_VIDEO and NO_REMOTE_AUDIO go to
                    // noRemoteMessages, anything else to alarmInfo, each followed by "<br/>"; two
                    // NO_REMOTE_VIDEO events give "NO_REMOTE_VIDEO<br/>NO_REMOTE_VIDEO<br/>" until
                    // cleared.
                    if ("AlarmEvent".equals(event.getCollection())) {
                        if ("NO_REMOTE_VIDEO".equals(event.getContent()) || "NO_REMOTE_AUDIO".equals(event.getContent())) {
                            if (noRemoteMessages == null) {
                                noRemoteMessages = "";
                            }
                            noRemoteMessages += event.getContent();
                            noRemoteMessages += "<br/>";
                        }
                        else {
                            if (alarmInfo == null) {
                                alarmInfo = "";
                            }
                            alarmInfo += event.getContent();
                            alarmInfo += "<br/>";
                        }
                    }
                    break;
                }
                case Msg.Call.CA_PREPARE_CALL_INDEX: {
                    autoTest.callIndex = msg.arg1;
                    break;
                }
                case Msg.Call.CA_CALL_STATE_CHANGED: {
                    Bundle data = msg.getData();
                    CallState stateResponce = (CallState) data
                            .getSerializable("state");
                    // Connected maps to "connected", disconnected to "failed", and any other state
                    // to the empty string, which differs from null meaning no report.
                    if (stateResponce == CallState.CALL_STATE_CONNECTED)
                    {
                        LOGGER.info("connected, callState == CallState.CALL_STATE_CONNECTED");
                        callState = "connected";
                    } else if (stateResponce == CallState.CALL_STATE_DISCONNECTED) {
                        LOGGER.info("stateResponce = failed, callState == CallState.CALL_STATE_DISCONNECTED");
                        callState = "failed";
                    } else {
                        callState = "";
                    }
                    break;
                }
                case 201: {
                    //notify AutoTestThread deal with msg of autoTest
                    LOGGER.info("AutoTest get massage from push Mudule");
                    // Message 201 is forwarded to the worker thread only while it is running;
                    // otherwise it is logged and dropped.
                    if (autoTestThread == null || !autoTestThread.isAlive()) {
                        LOGGER
                                .info("AutoTest thread handler is null or is not ready.");
                    } else {
                        LOGGER.info("AutoTest will handle this msg: " + msg.toString());
                        autoTestThread.sendToWs(msg);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Zips the logs and uploads them, describing them as an automation test upload.
     */
    private void uploadLogs() throws RemoteException {
        UploadLogUtil uploadLogUtil = new UploadLogUtil(null,
                new UploadLogUtil.ResultListener() {
                    @Override
                    public void onResult(String logDownloadPath) {
                        // The download path is shown as a toast and stored for getUploadResult.
                        Toast.makeText(context, logDownloadPath, Toast.LENGTH_SHORT).show();
                        uploadResult = logDownloadPath;
                    }
                }, UrlManager.getInstance().getDebugLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);

        // The description combines a fixed prefix, the app's version name and a fixed suffix.
        String description = "Android_autotest_" + VersionUtil.getVersionName(context)
                + "_Upload by Automation test.";
        uploadLogUtil.startZipUploadLogs(description);
    }

    private String getDeviceId2() {
        // Uses the telephony device id, falling back to Build.SERIAL when the service is not a
        // TelephonyManager or the id is empty.
        String uuid = null;
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            String deviceId = ((TelephonyManager) object).getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                uuid = deviceId;
            }
        }

        if (TextUtils.isEmpty(uuid)) {
            uuid = Build.SERIAL;
        }
        return uuid;
    }
}
