/*
 * The startup screen, which decides where the app goes next. On each resume it turns the launch
 * intent's data URI into actionString, a string of key=value parameters that may be Base64
 * encoded. Once the view and service are ready, an ongoing call goes straight to CallActivity;
 * otherwise LoadStartupTask stores CPU facts, asks the service whether login is needed, and picks
 * a welcome operation. The task's result drives navigateNext, which routes to anonymous join, the
 * user guide, login or the main screen, passing the link's parameters as intent extras. Service
 * messages arrive through a MessageHandler, which can log out or restart the startup task.
 */
package com.valvirex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.utils.SafeHandler;
import android.utils.CpuInfo;
import android.utils.StringUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.activity.login.LaunchUserGuideActivity;
import com.valvirex.android.activity.login.LoginOrMeetingActivity;
import com.valvirex.android.preferences.DevicePreference;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.view.dialog.MeetingAlertDialog;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallState;
import com.growingio.android.sdk.collection.GrowingIO;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * show splash screen,
 * <p/>
 */
public class SplashActivity extends BaseMobileActivity {

    private static final String logTag = SplashActivity.class.getSimpleName();

    /**
     * Separates key=value pairs in actionString. getParamValue ends a value at the first one it
     * finds.
     */
    private static final String paramSeparator = "&";

    /**
     * Only actionString values that start with this are treated as join-meeting links. Only these
     * lead to a join screen, and only these may change the server address.
     */
    private static final String joinMeetingPrefix = "joinMeeting";

    /**
     * Each key constant keeps its trailing '=', so splitting on it leaves the value at the start
     * of the next piece.
     */
    private static final String numberParam = "number=";

    private static final String pwdParam = "pwd=";

    private static final String displayNameParam = "displayName=";

    private static final String topicParam = "topic=";

    private static final String quitWhenCallFinishParam = "quitWhenCallFinish=";

    private static final String accessServerParam = "accessServer=";

    private static final String autoAudioMuteParam = "autoAudioMute=";

    private static final String autoVideoMuteParam = "autoVideoMute=";

    /**
     * Created only for launches without a URI. showWelcomePage schedules and cancels
     * dismissRunnable only when this is non-null, so link launches never get that timer.
     */
    private Handler handler;

    /**
     * The login state from the startup task's result. It is reused when navigation resumes after
     * the welcome web page returns.
     */
    private boolean loggedIn;

    /**
     * True when no start count had been stored before this start. A signed-out user is then sent
     * to LaunchUserGuideActivity instead of the login screen.
     */
    private boolean firstStart;

    /**
     * Set once and never cleared here, so later startLoadTask calls do not start a second task.
     */
    private LoadStartupTask startTask;

    /**
     * Set from the task result only for launches without a URI. showWelcomePage reads it without a
     * null check.
     */
    private WelcomeOperation welcomeOperation;

    /**
     * True whenever the intent carried a data URI, even when no payload could be taken from it.
     */
    private boolean fromSchema;

    private MeetingAlertDialog alertDialog;

    /**
     * Lets onActivityResult recognise the return from the welcome web page and resume navigation.
     */
    private final int webPageRequestCode = 200;

    /**
     * When true, parseSchemaIntent skips reading the link and goes straight to MainActivity.
     */
    private boolean backToMain = false;

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * The payload after the scheme prefix, for example a string that starts with joinMeeting and
     * holds number=123&pwd=.... navigateNext sets it back to null once it has started the next
     * screen.
     */
    private String actionString = null;

    /**
     * This field and the two port fields are filled by parseServerConfig. They keep their values
     * between calls, so a key missing from a later link leaves the earlier value in place, and
     * that value is pushed to ServerAddress again.
     */
    private String accessServer = null;

    private String httpPort = null;

    private String httpsPort = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(SplashActivity.class.getSimpleName() + " onCreate." + !isTaskRoot());
        GrowingIO.getInstance().setPageName(this, "SplashActivity");
        setContentView(R.layout.activity_splash);
        L.i(SplashActivity.class.getSimpleName() + " onCreate.");

    }

    @Override
    protected void onResume() {
        L.i(logTag, "back2Main:" + backToMain);
        // Runs before super.onResume on every resume, so each return to this screen re-reads
        // whatever intent is currently set.
        parseSchemaIntent();
        super.onResume();
    }

    /**
     * Fills actionString and fromSchema from the intent's URI. A URI without the expected prefix
     * still sets fromSchema to true but leaves actionString as it was. A missing URI clears both.
     */
    public void parseSchemaIntent() {
        if (backToMain) {
            Intent main = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(main);
            finish();
            return;
        }
        Uri uri = getIntent().getData();

        if (uri != null) {
            String schema = uri.toString();
            L.i(logTag, "onResume: uridata:" + schema);
            byte[] actionBytes = null;
            String[] splits = schema.split("example-private://");
            if (splits.length >= 2 && splits[1] != null) {
                try {

                    // A payload that passes the Base64 check is decoded first. Anything else is
                    // used as the bytes of the text itself.
                    if (StringUtils.isBase64(splits[1])) {
                        actionBytes = Base64.decode(splits[1], Base64.DEFAULT);
                    } else {
                        actionBytes = splits[1].getBytes();
                    }

                } catch (Exception e) {
                    L.e("Base64 dec error", e);
                }
                // actionBytes stays null when decoding throws, so actionString keeps its earlier
                // value in that case.
                if (null != actionBytes) {
                    try {
                        actionString = new String(actionBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        L.e("String to byte error", e);
                    }
                }
            }
            fromSchema = true;
        } else {
            fromSchema = false;
            actionString = null;
        }

        L.i("actionString = " + actionString);

    }

    /**
     * A call that is already running takes priority: the link's parameters go to CallActivity and
     * the startup task is skipped. If isInCall throws, inCall stays false and normal startup
     * follows.
     */
    @Override
    protected synchronized void onViewAndServiceReady(IServiceAIDL mService) {
        super.onViewAndServiceReady(mService);
        L.i("SplashActivity, onServiceConnected");
        boolean inCall = false;
        try {
            inCall = getAIDLService().isInCall();
            L.i(logTag, "isInCall:" + inCall + ",isSchema=" + fromSchema);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inCall) {
            Intent intent = new Intent(this, CallActivity.class);
            intent.putExtra("fromSchema", fromSchema);
            intent.putExtra("actionString", actionString);
            intent.putExtra("roomNumber", getParamValue(actionString, numberParam));
            // Only the password goes through StringUtils.decode here. The other values are passed
            // as parsed, and each is null when its key is missing from the link.
            intent.putExtra("roomPwd", StringUtils.decode(getParamValue(actionString, pwdParam), ""));
            intent.putExtra("autoVideoMute", getParamValue(actionString, autoVideoMuteParam));
            intent.putExtra("autoAudioMute", getParamValue(actionString, autoAudioMuteParam));
            startActivity(intent);
            finish();
        } else {
            startLoadTask();
        }
    }

    /**
     * This method and onViewAndServiceReady are synchronized on the activity, so the service
     * callback and a WS_INACTIVE message cannot both create a task at the same time.
     */
    private synchronized void startLoadTask() {
        L.i(logTag, "startTask");
        // No handler is made for link launches, so the welcome dismiss timer is never scheduled
        // for them.
        if (handler == null && !fromSchema) {
            handler = new Handler();
        }
        if (startTask == null) {
            startTask = new LoadStartupTask();
            startTask.execute();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(null);
    }


    /**
     * Splits startup into two steps. A background step calls the service and reads device data;
     * the UI-thread step, onPostExecute, updates the screen and navigates.
     */
    private final class LoadStartupTask extends AsyncTask<Void, Void, WelcomeState> {

        @Override
        protected WelcomeState doInBackground(Void... params) {

            return loadStartupData(params);

        }

        @Override
        protected void onPostExecute(WelcomeState result) {

            applyStartupResult(result);

        }

        protected WelcomeState loadStartupData(Void... params) {

            WelcomeState result = new WelcomeState();

            // Integer division by 100000, so a reading of 2400000 stores 24.
            int cpuFrequency = CpuInfo.readMaxFreq() / 100000;
            int cpuCoreCount = Runtime.getRuntime().availableProcessors();
            String cpuName = CpuInfo.readHardware();

            DevicePreference preference = new DevicePreference(getApplication());
            preference.setCpuFrequency(cpuFrequency);
            preference.setCpuCoreCount(cpuCoreCount);
            preference.setCpuName(cpuName);
            try {
                L.i("SplashActivity, checkNeedLogin");
                // If this remote call throws, loggedIn keeps its default of false and the user is
                // treated as needing login.
                boolean needsLogin = getAIDLService().checkNeedLogin();
                L.i("SplashActivity, checkNeedLogin:" + needsLogin);
                result.setLoggedIn(!needsLogin);

            } catch (RemoteException e) {
                e.printStackTrace();
            }

            WelcomeOperation welcomeOperation = null;
            try {
                welcomeOperation = getAIDLService().queryWelcomeOperation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            long time = System.currentTimeMillis();
            // An operation is used only inside its window, startTime <= now < expireTime, with
            // both bounds compared to currentTimeMillis.
            if (null != welcomeOperation && welcomeOperation.getStartTime() <= time && welcomeOperation.getExpireTime() > time) {
                boolean skip = false;
                // A once-a-day operation is skipped when its last show falls on today's date in
                // the device's default time zone. For example, a show at 09:00 today means it is
                // skipped, while a show yesterday at 23:00 means it is shown. A lastShowTime of 0
                // never causes a skip.
                if (welcomeOperation.getFrequency() == OperationActivity.OperationActivityFrequency.ONE_TIMES_ONE_DAY.getValue()) {
                    long lastDate = welcomeOperation.getLastShowTime();
                    if (lastDate != 0) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String lastDateStr = sdf.format(new Date(lastDate));
                            skip = lastDateStr.equals(sdf.format(new Date()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!skip) {
                    // Only a local image path is accepted, and only when the file exists. An
                    // http(s) image or a missing file leaves the operation unset.
                    if (!welcomeOperation.getImage1().toLowerCase().startsWith("http")) {
                        File file = new File(welcomeOperation.getImage1());
                        if (file.exists()) {
                            result.setOperation(welcomeOperation);
                        }
                    }

                }
            }

            return result;
        }

        protected void applyStartupResult(WelcomeState result) {

            boolean loggedIn = result.isLoggedIn();
            SplashActivity.this.loggedIn = loggedIn;
            // When nothing is stored, the count reads as -1. The first start therefore reads -1
            // and stores 0, and every later start reads 0 or more.
            int count = getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", -1);
            // Starts are counted; the first (no count yet) shows the user guide before login.
            getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", count + 1).apply();
            firstStart = count < 0;
            L.i("SplashActivity, count:" + count + ",result:" + loggedIn + ",Welcome:" + (result.getOperation() != null));

            // The welcome operation is kept only for launches without a URI, so a link launch
            // never gets a welcome page.
            if (!fromSchema) {
                WelcomeOperation operation = result.getOperation();
                if (null != operation) {
                    welcomeOperation = operation;
                }
            }
            showDefaultWelcomeBackground();

            L.i(logTag, "go where called by async task");
            navigateNext(loggedIn);

            super.onPostExecute(result);

        }
    }

    /**
     * Returns the text after the first occurrence of param, up to the next '&'. For
     * "number=123&pwd=x" and "number=", split gives "" and "123&pwd=x", and the result is 123. It
     * returns null when actionString is null, when param is absent, or when nothing follows param
     * at the very end, because split drops trailing empty pieces. split reads param as a regular
     * expression; these keys contain no special characters.
     */
    private String getParamValue(String actionString, String param) {
        if (actionString == null) {
            return null;
        }
        if (actionString.indexOf(param) >= 0) {
            String[] paramArray = actionString.split(param);
            if (paramArray.length > 1 && paramArray[1] != null) {
                return paramArray[1].split(paramSeparator)[0];
            }
        }
        return null;
    }

    /**
     * Shows the welcome image for displayDuration seconds and fades it in over one second. A
     * duration of zero or less goes straight to navigateNext.
     */
    private void showWelcomePage() {
        if ((welcomeOperation.getDisplayDuration() > 0)) {

            // One second is taken off the duration. A duration of 5 schedules the dismiss runnable
            // after 4000 ms, and a duration of 1 schedules it at once.
            long delay = welcomeOperation.getDisplayDuration();
            if (delay >= 1) {
                delay = delay - 1;
            }
            if (handler != null) {
                handler.postDelayed(dismissRunnable, 1000 * delay);
            }
            LinearLayout layout = (LinearLayout) findViewById(R.id.wellcome_layout);

            layout.setBackgroundDrawable(Drawable
                    .createFromPath(welcomeOperation.getImage1()));
            // The layout is clickable only when the operation's flag matches TRUE's value. A tap
            // then reports "consumed", cancels the pending dismiss and opens the web page.
            layout.setClickable(welcomeOperation.getClickable() == OperationActivity.OperationActivityClickable.TRUE.getValue());
            if (welcomeOperation.getClickable() == OperationActivity.OperationActivityClickable.TRUE.getValue()) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //activity clickable is true
                        sendWelcomeEvent("consumed", welcomeOperation.getOperationId());
                        if (handler != null) {
                            handler.removeCallbacks(dismissRunnable);
                        }
                        openWelcomeWebPage(v);
                    }
                });

            }
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(1000);// 设置动画显示时间
            layout.startAnimation(animation);
            animation.setAnimationListener(new AlphaAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            // Recording the show time and sending it back to the service is what lets the
            // once-a-day check skip a second showing on the same date.
            welcomeOperation.setLastShowTime(System.currentTimeMillis());
            sendWelcomeOperation(welcomeOperation);
        } else {
            L.i(logTag, "go where call by show wel come page");
            navigateNext(loggedIn);
        }
    }

    /**
     * Started for a result, so that returning from the page with any result code resumes
     * navigation in onActivityResult.
     */
    private void openWelcomeWebPage(View view) {
        Intent intentWeb = new Intent(this, WebPageActivity.class);
        intentWeb.putExtra("webpageactivity.key.url",
                UrlManager.appendSecurityKey(welcomeOperation.getUrl()));
        startActivityForResult(intentWeb, webPageRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(logTag, "onActivityResult: requestCode:" + requestCode);
        if (requestCode == webPageRequestCode) {
            navigateNext(loggedIn);
        }
    }

    private void sendWelcomeOperation(WelcomeOperation welcomeOperation) {
        try {
            getAIDLService().updateWelcomeOperation(welcomeOperation);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the parseSchemaIntent call in the next onResume read
        // the new link instead of the one this activity was first started with.
        setIntent(intent);
    }

    private void showDefaultWelcomeBackground() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.wellcome_layout);
        layout.setBackgroundResource(R.drawable.ic_splash);
    }

    /**
     * Picks the next screen and finishes this activity. When signed out, a join link with a number
     * opens AnonymousAttendConferenceActivity with its parameters. A join link without a number
     * opens that screen without extras. Anything else opens the user guide on the first start, or
     * the login screen otherwise. When signed in, a join link is forwarded to MainActivity.
     * Otherwise MainActivity is started, unless this intent has FLAG_ACTIVITY_BROUGHT_TO_FRONT
     * set, in which case this activity only finishes.
     */
    private void navigateNext(boolean isLoggedIn) {
        L.i(logTag, "go to where called, result is " + isLoggedIn);
        Intent intent;
        StringBuilder anonymousName = new StringBuilder();
        // Longer names are cut with StringUtils.truncate to this limit and then given a trailing
        // "...".
        final int anonymousMaxName = 150;
        if (!TextUtils.isEmpty(actionString)) {
            try {
                // The link's server is for the anonymous join it opens; a signed-in session stays
                // on its own server.
                if (!isLoggedIn && actionString.startsWith(joinMeetingPrefix)) {
                    parseServerConfig(actionString);
                }
                String displayName = getParamValue(actionString, displayNameParam);
                // The display name is used only when it passes the Base64 check. Otherwise
                // anonymousName stays empty.
                if (StringUtils.isBase64(displayName)) {
                    String displayNameUtf8 = StringUtils.decode(displayName, "");
                    if (!TextUtils.isEmpty(displayNameUtf8) && displayNameUtf8.length() > anonymousMaxName) {
                        anonymousName.append(StringUtils.truncate(displayNameUtf8, anonymousMaxName));
                        anonymousName.append("...");
                    } else {
                        anonymousName.append(displayNameUtf8);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (!isLoggedIn) {

            if (!TextUtils.isEmpty(actionString) && actionString.startsWith(joinMeetingPrefix)) {
                String callNumber = getParamValue(actionString, numberParam);
                if (!TextUtils.isEmpty(callNumber)) {
                    intent = new Intent(this, AnonymousAttendConferenceActivity.class);
                    intent.putExtra("roomNumber", getParamValue(actionString, numberParam));
                    intent.putExtra("roomPwd", StringUtils.decode(getParamValue(actionString, pwdParam), ""));
                    intent.putExtra("isVirtualConference", true);
                    intent.putExtra("virtualConferenceName", anonymousName.toString());
                    intent.putExtra("topic", StringUtils.decode(getParamValue(actionString, topicParam), ""));
                    intent.putExtra("quitWhenCallFinish", getParamValue(actionString, quitWhenCallFinishParam));
                    intent.putExtra("accessServer", getParamValue(actionString, accessServerParam));
                    intent.putExtra("autoVideoMute", getParamValue(actionString, autoVideoMuteParam));
                    intent.putExtra("autoAudioMute", getParamValue(actionString, autoAudioMuteParam));

                } else {
                    intent = new Intent(this, AnonymousAttendConferenceActivity.class);
                }
            } else {
                intent = new Intent(this, firstStart ? LaunchUserGuideActivity.class : LoginOrMeetingActivity.class);
            }
            // NEW_TASK together with CLEAR_TASK removes every existing activity from the task, so
            // the signed-out screen starts a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            actionString = null;
            finish();
        } else {
            reportUserAction("active_from_pre_account");
            intent = new Intent(this, MainActivity.class);
            // A signed-in join passes no accessServer extra, because the server is not changed for
            // a signed-in session.
            if (actionString != null && actionString.startsWith(joinMeetingPrefix)) {
                intent.putExtra("roomNumber", getParamValue(actionString, numberParam));
                intent.putExtra("roomPwd", StringUtils.decode(getParamValue(actionString, pwdParam), ""));
                intent.putExtra("isVirtualConference", true);
                intent.putExtra("virtualConferenceName", anonymousName.toString());
                intent.putExtra("topic", StringUtils.decode(getParamValue(actionString, topicParam), ""));
                intent.putExtra("quitWhenCallFinish", getParamValue(actionString, quitWhenCallFinishParam));
                intent.putExtra("autoVideoMute", getParamValue(actionString, autoVideoMuteParam));
                intent.putExtra("autoAudioMute", getParamValue(actionString, autoAudioMuteParam));
                startActivity(intent);
                actionString = null;
                finish();
            } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
            } else {
                startActivity(intent);
                actionString = null;
                finish();
            }
        }
    }

    /**
     * 解析服务器配置
     */
    private void parseServerConfig(String actionString) {
        // Acts only when accessServer= appears in the link. It reads the server, httpPort and
        // httpsPort, each up to the next '&'. Non-empty values are written to ServerAddress.
        if (TextUtils.isEmpty(actionString)) return;

        if (actionString.contains(accessServerParam)) {
            String[] serverArrays = actionString.split(accessServerParam);
            if (null != serverArrays && serverArrays.length > 1) {
                String[] serverNames = serverArrays[1].split("&");
                if (null != serverNames && serverNames.length > 0) {
                    accessServer = serverNames[0];
                }
            }

            // The ports are read only inside this branch, so a link that has ports but no
            // accessServer changes nothing.
            String http = "httpPort=";
            String[] portArrays = actionString.split(http);
            if (null != portArrays && portArrays.length > 1) {
                String[] portNames = portArrays[1].split("&");
                if (null != portNames && portNames.length > 0) {
                    httpPort = portNames[0];
                }
            }

            String https = "httpsPort=";
            String[] httpsArrays = actionString.split(https);
            if (null != httpsArrays && httpsArrays.length > 1) {
                String[] httpsNames = httpsArrays[1].split("&");
                if (null != httpsNames && httpsNames.length > 0) {
                    httpsPort = httpsNames[0];
                }
            }
            Log.i(logTag, "server = " + accessServer);
            Log.i(logTag, "port = " + httpPort);
            Log.i(logTag, "sport = " + httpsPort);
            if (!TextUtils.isEmpty(accessServer)) {
                ServerAddress.setHost(accessServer);
            }
            if (!TextUtils.isEmpty(httpPort)) {
                ServerAddress.setHttpPort(httpPort);
            }
            if (!TextUtils.isEmpty(httpsPort)) {
                ServerAddress.setHttpsPort(httpsPort);
            }

            // These run after all the setters, so anything they build from ServerAddress sees the
            // host and both ports together.
            UrlManager.reset();
            RestManager.getInstance().init(this);
        }
    }

    /**
     * Reports a welcome event to the service under the "welcome" category. A RemoteException is
     * only printed and does not stop the caller.
     */
    public void sendWelcomeEvent(String type, String content) {
        try {
            getAIDLService().reportOperationActivity("welcome", type, content);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void reportUserAction(String action) {
        try {
            getAIDLService().reportAppStatus(action);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the background result to the UI thread. loggedIn stays false and operation stays
     * null when the service calls fail or no operation qualifies.
     */
    private class WelcomeState {
        private boolean loggedIn;
        private WelcomeOperation operation;

        public boolean isLoggedIn() {
            return loggedIn;
        }

        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }

        public WelcomeOperation getOperation() {
            return operation;
        }

        public void setOperation(WelcomeOperation operation) {
            this.operation = operation;
        }
    }


    /**
     * Receives service messages through the Messenger built in getMessenger, with the owning
     * SplashActivity passed as the first argument.
     */
    private static final class MessageHandler extends SafeHandler<SplashActivity> {

        private MessageHandler(SplashActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(SplashActivity owner, Message msg) {
            handleServiceMessage(owner, msg);
        }

        public void handleServiceMessage(SplashActivity owner, Message msg) {
            L.i(logTag, logTag + msg.what);

            // An end-meeting notice triggers a remote anonymous logout. WS_INACTIVE calls
            // startLoadTask, which starts nothing if a task already exists. A disconnected call or
            // a websocket error triggers a local anonymous logout.
            if (Msg.Business.BS_NOTICE_ENDMEETING == msg.what) {
                L.i(logTag, "notice has end meeting response");
                MobileApplication.getInstance().getActivities();
                owner.clearSessionData();

            } else if (Msg.Push.WS_INACTIVE == msg.what) {
                L.i(logTag, "notice WS_INACTIVE response");
                owner.startLoadTask();
            } else if (Msg.Business.BS_HANGUP_RESPONSE == msg.what) {
                //do nothing
            } else if (Msg.Call.CA_CALL_STATE_CHANGED == msg.what) {
                // The call state is read from the message bundle under "state". Only
                // CALL_STATE_DISCONNECTED leads to a logout.
                CallState state = (CallState) msg.getData()
                        .getSerializable("state");
                if (CallState.CALL_STATE_DISCONNECTED == state) {
                    L.i(logTag, "on call disconnected, clear cached data");
                    owner.clearCachedCallData();
                }
            } else if (Msg.Business.BS_WEBSOCKET_ERROR == msg.what) {
                L.i(logTag, "push BS_WEBSOCKET_ERROR, make call");
                owner.clearCachedCallData();
            }

        }

    }

    /**
     * Skips the logout when getAIDLService returns null. A RemoteException is logged and otherwise
     * ignored.
     */
    private void clearCachedCallData() {
        if (getAIDLService() != null) {
            try {
                L.i(logTag, "handleCallDisconnected");
                getAIDLService().anonymousLogout();
            } catch (RemoteException exception) {
                L.i(logTag, "logout failed");
            }

        }
    }

    @Override
    public Messenger getMessenger() {
        // Each call builds a new handler and a new Messenger around this activity.
        return new Messenger(new MessageHandler(this));
    }

    private void clearSessionData(){
        try {
            getAIDLService().anonymousRemoteLogout();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.disMiss();
        }
    }
}
