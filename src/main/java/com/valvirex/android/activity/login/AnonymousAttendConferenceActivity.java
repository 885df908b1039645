/*
 * Lets a visitor join a conference without an account. It collects a conference number, a display
 * name, mute choices and an optional server host, then asks the bound AIDL service for an
 * anonymous login. Login starts from the join button, or from intent extras on the first
 * onViewAndServiceReady and on each later onNewIntent. Replies arrive through the handler behind
 * getMessenger: active push places the call, while a disconnect or websocket error logs the
 * service out. Text watchers, intent loading and clicks write the shared conference fields, which
 * the login and call steps read, and cached login data is deleted in onStop and onDestroy.
 */
package com.valvirex.android.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.utils.SafeHandler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.preferences.DevicePreference;
import com.valvirex.android.preferences.VisitorPreference;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.SizeConvert;
import com.valvirex.android.view.gridpassword.Util;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallState;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.util.ServerAddress;
import android.utils.CommonUtils2;
import app.service.IServiceAIDL;

import java.util.regex.Pattern;

/**
 * description:用于匿名登录的界面
 */

public class AnonymousAttendConferenceActivity extends BaseMobileActivity implements View.OnClickListener {

    /**
     * saveServerAddress splits the address field at the first occurrence of this separator only.
     */
    private static final String HOST_PORT_SEPARATOR = ":";

    private static final String TAG = "AnonymousAttendConferenceActivity";

    private EditText conferenceNumberEdit;

    private EditText userNameEdit;

    private CheckBox videoMuteCheck;

    private CheckBox audioMuteCheck;

    private Button joinButton;

    /**
     * Set only by onViewAndServiceReady; while it is null, a join click only hides the keyboard
     * and handleCallDisconnected skips the logout.
     */
    private IServiceAIDL service;

    //是否已经配置好了aidl服务.
    private boolean serviceConnected;

    /**
     * Replaced by a new Dialog whenever showProgressDialog runs and the previous one is not
     * showing.
     */
    private Dialog progressDialog;

    /**
     * Written by intent loading, the number field's watcher, onStart and the join click;
     * anonymousLogin does nothing while it is empty, and makeCall dials it.
     */
    private String conferenceNumber;

    /**
     * Display name for the automatic login path: the intent's name, else the saved visitor name,
     * else brand plus model; the name field's watcher keeps it in step afterwards.
     */
    private String conferenceName;

    /**
     * Comes from the "roomPwd" extra and is passed to makeCall; anonymousLogin also passes it as
     * the second LoginParams argument, where the join button passes a single space.
     */
    private String roomPassword;

    /**
     * Raw extra strings, parsed with Boolean.parseBoolean in loadIntentData and set to "false"
     * after each call.
     */
    private String autoVideoMute;

    private String autoAudioMute;

    //备用地址
    private EditText serverAddressEdit;

    private DevicePreference userPrefs;

    /**
     * Holds the last visitor name, which prefills the name field and backs up conferenceName.
     */
    private VisitorPreference savedNamePrefs;

    /**
     * Built lazily so every message for this screen reaches one handler instance.
     */
    private Messenger messenger;

    /**
     * Guards the check-and-set of serviceConnected, so only the first onViewAndServiceReady starts
     * a login.
     */
    private final Object lock = new Object();

    //database access
    private DatabaseAccessor databaseAccessor;

    /**
     * Created in the constructor, so it already exists when onStop or onDestroy deletes login
     * data.
     */
    public AnonymousAttendConferenceActivity() {
        databaseAccessor = new DatabaseAccessor();
    }

    /**
     * Being static, it has no implicit reference to the activity; the activity is handed to
     * SafeHandler and comes back as the component argument.
     */
    private static final class AnonymousAttendMessageHandler extends SafeHandler {

        private AnonymousAttendMessageHandler(AnonymousAttendConferenceActivity anonymousAttendConferenceActivity) {
            super(anonymousAttendConferenceActivity);
        }

        @Override
        public void handleMessage(Object component, Message msg) {
            dispatchMessage((AnonymousAttendConferenceActivity) component, msg);

        }

        /**
         * Routes on msg.what; any unlisted message is only logged.
         */
        public void dispatchMessage(AnonymousAttendConferenceActivity anonymousAttendConferenceActivity, Message msg) {
            L.i(TAG, TAG + msg.what);
            if (Msg.Business.BS_ANONYMOUS_LOGIN_RESPONSE == msg.what) {
                L.i(TAG, "on anonymous login response");
                Object result = msg.obj;
                // A 200 reply only logs; the progress dialog stays up until push becomes active
                // and makeCall closes it, or an error branch does.
                if (msg.arg1 == 200) {
                    L.i(TAG, "anonymous login success");
                } else {
                    anonymousAttendConferenceActivity.dismissProgressDialog();
                    AlertUtil.toastText("呼叫失败, error code is " + msg.arg1);
                    if (result instanceof RestMessage) {
                        RestMessage restMessage = (RestMessage) result;
                        L.e(TAG, restMessage.toString());
                    }
                }
            } else if (Msg.Call.CA_CALL_STATE_CHANGED == msg.what) {
                Bundle bundle = msg.getData();
                // Only the DISCONNECTED state is acted on; every other call state is ignored here.
                CallState callState = (CallState) bundle.getSerializable("state");
                if (CallState.CALL_STATE_DISCONNECTED == callState) {
                    L.i(TAG, "on call disconnected, clear cached data");
                    anonymousAttendConferenceActivity.handleCallDisconnected();
                }
            } else if (Msg.Push.WS_ACTIVE == msg.what) {
                L.i(TAG, "push connected, make call");
                // Push becoming active, not the login reply, is what places the call.
                anonymousAttendConferenceActivity.makeCall();
            } else if (Msg.Business.BS_WEBSOCKET_ERROR == msg.what) {
                L.i(TAG, "push BS_WEBSOCKET_ERROR, make call");
                anonymousAttendConferenceActivity.dismissProgressDialog();
                anonymousAttendConferenceActivity.handleCallDisconnected();
            } else if (Msg.Business.BS_SERVER_CONFIG_RESPONSE == msg.what) {
                // A failed server-config reply closes the dialog without a toast or logout.
                if (msg.arg1 != 200) {
                    anonymousAttendConferenceActivity.dismissProgressDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jalrovik_activity_anonymous_conference);

        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        setSupportActionBar(toolbar);
        // Navigation goes back with FLAG_ACTIVITY_CLEAR_TASK, while onBackPressed uses
        // FLAG_ACTIVITY_CLEAR_TOP; both then finish this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnonymousAttendConferenceActivity.this, LoginOrMeetingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                hideInputMethod();
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must run before initUserName, which writes to userNameEdit; the two preferences must
        // also exist first, because initUserName and loadIntentData read savedNamePrefs.
        initViews();
        userPrefs = new DevicePreference(this);
        savedNamePrefs = new VisitorPreference(this);
        initUserName();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LoginOrMeetingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new AnonymousAttendMessageHandler(this));
        }
        return messenger;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.join_conference_confirm) {
            // Taps that Util.isFastClick reports as too quick are dropped before any work.
            if (Util.isFastClick()) return;
            if (service != null) {
                try {
                    // Stored trimmed for makeCall, which dials it once push is active.
                    this.conferenceNumber = this.conferenceNumberEdit.getText().toString().trim();
                    L.i(TAG, "attempt to anonymous login");
                    // An invalid host only shows a toast and keeps the previous ServerAddress
                    // values, and the login still goes ahead.
                    saveServerAddress();
                    // An empty field falls back to its hint, which initUserName sets to brand plus
                    // model when no name is saved; an empty result returns before the dialog
                    // shows.
                    String visitorName = TextUtils.isEmpty(this.userNameEdit.getText().toString()) ? this.userNameEdit
                            .getHint().toString() : this.userNameEdit.getText().toString();
                    if (TextUtils.isEmpty(visitorName)) {
                        return;
                    }
                    L.i(TAG, "saveVisitorName:" + visitorName);
                    // Saved so the name prefills the field next time.
                    savedNamePrefs.setVisitorName(visitorName);
                    this.saveServerAddress();
                    showProgressDialog();
                    // Sends the visitor name with CPU details from DevicePreference and the serial
                    // number from CommonUtils.
                    getAIDLService().anonymousLogin(new LoginParams(visitorName, " ",
                            userPrefs.getCpuFrequency(), userPrefs.getCpuCoreCount(), userPrefs.getCpuName(), CommonUtils.getSerialNumber(this),1));
                } catch (RemoteException error) {
                    error.printStackTrace();
                }
            }
            // Runs even when the service is not ready yet.
            hideSoftKeyboard();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the number from the field untrimmed, unlike the join click.
        if (null != conferenceNumberEdit) {
            this.conferenceNumber = conferenceNumberEdit.getText().toString();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        L.i(TAG, "onNewIntent:" + "isConnectedService:" + serviceConnected);
        // Before the service is first ready, the new intent is only stored by setIntent and no
        // login starts from here.
        if (!serviceConnected) {
            return;
        }
        loadIntentData();
        anonymousLogin();
    }

    /**
     * 服务就绪后只处理第一次回调，并发起匿名登录
     * @param nemoService aidl service
     */
    @Override
    synchronized protected void onViewAndServiceReady(IServiceAIDL nemoService) {
        super.onViewAndServiceReady(nemoService);
        L.i(TAG, "onViewAndServiceReady:" + "isConnectedService:" + serviceConnected);
        // Later callbacks return at once because serviceConnected is never cleared, so on this
        // instance further logins come only from onNewIntent or the join button.
        synchronized (lock) {
            if (serviceConnected) {
                return;
            }
            serviceConnected = true;
        }
        this.service = nemoService;
        anonymousLogin();
    }

    /**
     * 填充必要字段，如房间号等数据
     *
     */
    public void loadIntentData() {
        // A missing extra yields null, and the fields are then overwritten with that null.
        this.conferenceNumber = getIntent().getStringExtra("roomNumber");
        this.roomPassword = getIntent().getStringExtra("roomPwd");
        this.conferenceName = getIntent().getStringExtra("virtualConferenceName");
        if (TextUtils.isEmpty(conferenceName)) {
            String s = savedNamePrefs.getVisitorName();
            if (TextUtils.isEmpty(s)) {
                // Brand and model are joined with no separator.
                this.conferenceName = Build.BRAND + Build.MODEL;
            } else {
                this.conferenceName = s;
            }
        }
        this.autoVideoMute = getIntent().getStringExtra("autoVideoMute");
        this.autoAudioMute = getIntent().getStringExtra("autoAudioMute");
        L.i(TAG, "onViewAndServiceReady: roomAuoVideoMute:" + autoVideoMute
                + ":roomAutoAudioMute:" + autoAudioMute);
        if (this.conferenceNumberEdit != null) {
            this.conferenceNumberEdit.setText(this.conferenceNumber);
            // setText fires the number watcher, which sets conferenceNumber and enables the button
            // only for non-blank text; this line then forces the button enabled either way.
            updateJoinButton(true);
        }
        if (this.userNameEdit != null) {
            this.userNameEdit.setText(conferenceName);
        }
        if (this.autoVideoMute != null) {
            // Any case of "true" checks the box and any other text unchecks it; a missing extra
            // leaves the box as it was.
            boolean v = Boolean.parseBoolean(autoVideoMute);
            if (this.videoMuteCheck != null) {
                this.videoMuteCheck.setChecked(v);
            }
        }
        if (this.autoAudioMute != null) {
            boolean v = Boolean.parseBoolean(autoAudioMute);
            if (this.audioMuteCheck != null) {
                this.audioMuteCheck.setChecked(v);
            }
        }
    }

    public void anonymousLogin() {
        // Both the name and the number must be non-empty; otherwise no dialog shows and no request
        // is sent.
        if (TextUtils.isEmpty(conferenceName)
                || TextUtils.isEmpty(conferenceNumber)) {
            return;
        }
        L.i(TAG, "anonymousLogin:roomName" + conferenceName + "   confNumber:"
                + conferenceNumber);
        try {
            showProgressDialog();
            // Uses the field values current at this moment, so text typed after loadIntentData is
            // included.
            getAIDLService().anonymousLogin(new LoginParams(conferenceName, roomPassword,
                    userPrefs.getCpuFrequency(), userPrefs.getCpuCoreCount(), userPrefs.getCpuName(), CommonUtils.getSerialNumber(this),1));
        } catch (RemoteException error) {
            error.printStackTrace();
        }
    }

    /**
     * 不调用父类实现，不保存界面状态
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // With no super call, outState gets no view state, so a recreated screen is rebuilt from
        // onCreate and the intent alone.
        L.i(TAG, "anonymous attend conference activity onSaveInstanceState");
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        // delete login cache data
        databaseAccessor.deleteLoginData();
        super.onStop();
        L.i(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        // Runs again in onDestroy, before super; a finish that passes through onStop therefore
        // deletes the login data twice.
        databaseAccessor.deleteLoginData();
        L.i(TAG, "anonymous attend conference activity destroy");
        super.onDestroy();
    }

    private void showProgressDialog() {
        // A dialog that is already showing is kept, so repeated logins do not stack spinners.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        View progressView = View.inflate(this, R.layout.layout_progress_dialog, null);
        ImageView imageView = (ImageView) progressView.findViewById(R.id.loading_iv);
        // The spinner turns from 0 to 360 degrees about its own centre, once every 1000 ms at
        // constant speed, and repeats without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        imageView.setAnimation(rotateAnimation);
        imageView.startAnimation(rotateAnimation);
        progressDialog = new Dialog(this);
        progressDialog.setContentView(progressView);
        progressDialog.setCanceledOnTouchOutside(false);
        // Touches and the back key cannot close it, so dismissProgressDialog is the only way it
        // closes.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Fixes the dialog window as a 160 dp square with its own background drawable.
        int size = SizeConvert.dp2px(this, 160);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_progress_content);
            progressDialog.getWindow().setLayout(size, size);
        }
    }

    /**
     * 取消progress dialog
     */
    public void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 发起呼叫
     */
    private void makeCall() {
        // The mute state comes from the check boxes at call time, so the user's toggles after the
        // intent was loaded are what count.
        L.i(TAG, "try to make call, conf number is " + conferenceNumber + ", audio mute "
                + audioMuteCheck.isChecked() + ",video mute," + videoMuteCheck.isChecked());
        dismissProgressDialog();
        // A new MakeCallManager is created for each call, with the number, the password and both
        // check box states.
        MakeCallManager makeCallManager = new MakeCallManager(this);
        makeCallManager.anonymousCall(conferenceNumber, roomPassword,
                audioMuteCheck.isChecked(), videoMuteCheck.isChecked(), true);
        //呼叫后设置不自动静音
        this.autoVideoMute = "false";
        this.autoAudioMute = "false";
    }

    private void initViews() {
        conferenceNumberEdit = (EditText) findViewById(R.id.anonymous_conference_number);
        userNameEdit = (EditText) findViewById(R.id.anonymous_conference_user_name);
        videoMuteCheck = (CheckBox) findViewById(R.id.anonymous_conference_video_mute);
        audioMuteCheck = (CheckBox) findViewById(R.id.anonymous_conference_audio_mute);

        joinButton = (Button) findViewById(R.id.join_conference_confirm);
        serverAddressEdit = (EditText) findViewById(R.id.server_address);
        // The server field is made visible, and in debug REST mode it is prefilled with the
        // current host.
        serverAddressEdit.setVisibility(View.VISIBLE);

        if (RestManager.isDebug()) {
            serverAddressEdit.setText(ServerAddress.getHost());
        }
        // onClick acts only on the join button's id, so clicks on the other registered views do
        // nothing there.
        conferenceNumberEdit.setOnClickListener(this);
        userNameEdit.setOnClickListener(this);
        videoMuteCheck.setOnClickListener(this);
        audioMuteCheck.setOnClickListener(this);
        audioMuteCheck.setOnClickListener(this);
        joinButton.setOnClickListener(this);

        conferenceNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                conferenceNumber = conferenceNumberEdit.getText().toString();
                // Both checks see the same field text, so the button is enabled just when the
                // number is not blank.
                boolean enable = CommonUtils2.isNotBlank(charSequence.toString()) && CommonUtils2.isNotBlank(conferenceNumber);
                updateJoinButton(enable);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps conferenceName equal to the name field, so a later anonymousLogin uses the
                // typed name.
                conferenceName = userNameEdit.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 初始化用户名，如果SharedPreferences有用户名，那么就使用之前保存的,
     */
    private void initUserName() {
        String s = savedNamePrefs.getVisitorName();
        L.i(TAG, "保存的name:" + s);
        // Without a saved name the text stays empty and only the hint shows brand plus model.
        if (TextUtils.isEmpty(s)) {
            this.userNameEdit.setHint(Build.BRAND + Build.MODEL);
        } else {
            this.userNameEdit.setText(s);
        }
        // loadIntentData then sets the field to a name that cannot be empty, because of its
        // fallbacks, so the field ends up filled in both cases.
        loadIntentData();
    }

    private void updateJoinButton(boolean enabled) {
        if (enabled) {
            joinButton.setEnabled(true);
            // Enabled text is white; disabled text uses the half-transparent white.
            joinButton.setTextColor(getResources().getColor(R.color.valvirex_white));
        } else {
            joinButton.setEnabled(false);
            joinButton.setTextColor(getResources().getColor(R.color.white_50));
        }
    }

    /**
     * 处理call断开，删除缓存的数据
     */
    private void handleCallDisconnected() {
        // Logs out only once the service is bound; a RemoteException is just logged.
        if (service != null) {
            try {
                L.i(TAG, "handleCallDisconnected");
                service.logout();
            } catch (RemoteException e) {
                L.i(TAG, "logout failed");
            }
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while a view has focus, since its window token is needed.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 启动push
     */
    private void startPush() {
        try {
            L.i(TAG, "push startPush");
            // Asks the service to start push for the anonymous session; a RemoteException only
            // prints its stack trace.
            getAIDLService().anonymousStartPush();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void saveServerAddress() {
        String serverAddress = serverAddressEdit.getText().toString();
        String host;
        String port;

        if (serverAddress.contains(HOST_PORT_SEPARATOR)) {
            int separatorPosition = serverAddress.indexOf(HOST_PORT_SEPARATOR);
            host = serverAddress.substring(0, separatorPosition);
            port = serverAddress.substring(separatorPosition + 1, serverAddress.length());
        } else {
            host = serverAddress;
            if (TextUtils.isEmpty(ServerAddress.getHttpsPort())){
                port = "443";
            }else {
                port = ServerAddress.getHttpsPort();
            }
        }
        // Moves the cursor to the end of the address field.
        serverAddressEdit.setSelection(serverAddressEdit.getText().length());
        // An empty field gives an empty host, which fails both checks and shows the toast; a
        // trailing colon gives an empty port, which is skipped, so the old port stays.
        if (isDomainName(host) || isIpAddress(host)) {
            if (!TextUtils.isEmpty(host)) {
                ServerAddress.setHost(host);
            }
            if (!TextUtils.isEmpty(port)) {
                ServerAddress.setHttpsPort(port);
            }
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.illegal_server_input), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isIpAddress(String str) {
        Pattern pattern = Pattern
                .compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
        return pattern.matcher(str).matches();
    }

    private boolean isDomainName(CharSequence target) {
        // Empty or null input is never a domain; other text must match Patterns.DOMAIN_NAME as a
        // whole.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.DOMAIN_NAME.matcher(target).matches();
        }
    }

}
