/*
 * Drives the sign-in screen. It collects an account, a password and optionally a server host,
 * encrypts the password with a key seeded from the device serial, and sends a login request to a
 * bound service over AIDL. Replies come back asynchronously as Messages to a Messenger whose
 * handler sends login results, errors and server-config answers back into the activity, stopping
 * the spinner and re-enabling inputs. A successful server-config reply then leads, after a short
 * delay, either to a guide screen for the user's meeting room or to the main screen. When the
 * service is ready, the screen either logs in automatically with credentials passed in the
 * launching intent or fills the account field from the last stored login response.
 */
package com.valvirex.android.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.utils.SafeHandler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.business.SetServerActivity;
import com.valvirex.android.activity.business.actions.SocketSettingActivity;
import com.valvirex.android.preferences.DevicePreference;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.AESUtil;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.UpgradeUtil;
import com.valvirex.android.view.VerifyCode;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.collection.GrowingIO;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

import app.service.IServiceAIDL;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * login page.
 */
public class LoginActivity extends BaseMobileActivity {

    /**
     * Intent extra keys read in onCreate; when both values are non-empty, onViewAndServiceReady
     * starts a login without any user input.
     */
    public static final String EXTRA_ACCOUNT = "dragoon.android.authenticatordemo.extra.ACCOUNT";
    public static final String EXTRA_PASSWORD = "dragoon.android.authenticatordemo.extra.PASSWORD";

    /**
     * Intent extra carrying a kicked-out message; onCreate pops it up whenever it is present.
     */
    public static final String KICKED_OUT_ALERT_KEY = "kicked_out_alert";
    private String serverAddress;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText verifyInput;
    private EditText serverAddressInput;

    private VerifyCode verifyCode;

    /**
     * Views switched together by setInputsEnabled while a login is in flight: account, password,
     * register, forget-password, set-server and set-agent, all added in onCreate.
     */
    private List<View> inputViews;

    /**
     * Static, so the value is shared by every instance of this screen and outlives a single
     * activity; the launching intent or attemptLogin writes it, and doLogin reads it when building
     * LoginParams.
     */
    private static String account;

    /**
     * Shared the same way as account; holds the plain password, which doLogin encrypts just before
     * sending.
     */
    private static String password;

    private TextView confirmText;

    private ImageView confirmImage;

    private Animation rotateAnimation;

    private UpgradeUtil upgradeUtil;

    /**
     * Created lazily by getMessenger and unregistered in finish; null means no client was ever
     * registered.
     */
    private Messenger messenger;

    /**
     * Created at the end of onCreate and used by LoginHandler to post enterRoomRunnable with a
     * delay.
     */
    private Handler handler;

    /**
     * Request code matched in onActivityResult for the country picker's result.
     */
    public static final int REQUEST_COUNTRY_CODE = 1;

    private String countryCode;

    private String countryName;


    private boolean resumed;

    /**
     * Separates host from port in the server address field; applyServerAddress splits at its first
     * occurrence.
     */
    private String serverSeparator = ":";

    /**
     * Callback built around this activity; the permission outcome reaches onPermissionResult.
     */
    private PermissionUtils.PermissionRequestCallback permissionCallback = LoginPermissionCallback.create(this);

    /**
     * Receives the outcome of the mandatory permission request; logging is initialised only on a
     * grant, and a refusal leaves it untouched.
     */
    final void onPermissionResult(boolean granted) {
        if (granted) {
            MobileApplication.initLogging(getApplicationContext());
        }
    }

    private static final String TAG = "LoginActivity";
    private TextView anonymousLoginView;
    /**
     * Posted by LoginHandler after a successful server-config reply. It asks the service for the
     * user's cloud meeting room and opens the guide with its number; if the call throws
     * RemoteException the room stays null, so the user goes to the main screen instead.
     */
    private Runnable enterRoomRunnable  = new Runnable() {
        @Override
        public void run() {
            CloudMeetingRoom room =  null;
            try {
                room = getAIDLService().getCmr();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if(room!=null){
                goToGuideAfterRegister(room.getMeetingNumber());
            } else {
                goMainActivity();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Built once and reused, so the service always talks to the same Messenger and finish can
     * unregister exactly that instance.
     */
    @Override
    protected Messenger getMessenger() {
        if (messenger == null)
            messenger = new Messenger(new LoginHandler(this));
        return messenger;
    }

    /**
     * Static nested class that reaches the activity through SafeHandler rather than an implicit
     * outer reference; handleMessage receives that activity and casts it back.
     */
    private static final class LoginHandler extends SafeHandler {
        private LoginHandler(LoginActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Object activity, Message msg) {
            handleLoginMessage((LoginActivity) activity, msg);
        }

        //处理登录页面接收的message
        public void handleLoginMessage(LoginActivity activity, Message msg) {
            // Messages are dropped while another screen is on top, so a reply arriving after the
            // user has navigated away changes nothing here.
            boolean inTop = CheckUtil.isForeground(activity, activity.getLocalClassName());
            if (!inTop) {
                return;
            }
            if (Msg.Business.BS_LOGIN_RESPONSE == msg.what) {

                // An automatic login only stops the spinner; its result is not routed to the error
                // or success handling below.
                if (msg.getData().getBoolean("autoLogin")) {

                    activity.stopLoginAnimation();

                } else {
                    L.i(TAG + ", BS_LOGIN_RESPONSE:" + msg.what + "--" + msg.obj);
                    Object obj = msg.obj;
                    // A reply with arg1 410 triggers a version check instead of error handling.
                    if (msg.arg1 == 410) {

                        activity.checkUpgrade();
                        activity.stopLoginAnimation();

                    } else if (obj instanceof Exception) {

                        activity.stopLoginAnimation();

                        activity.handleLoginException((Exception) obj);

                        // Passing false re-enables the inputs that doLogin disabled.
                        activity.setInputsEnabled(false);

                    } else if (obj instanceof RestMessage) {
                        RestMessage message = (RestMessage) obj;

                        activity.stopLoginAnimation();

                        activity.handleRestError(message);

                        activity.setInputsEnabled(false);

                    } else if (obj instanceof LoginResponse) {
                        // The spinner keeps running here; it stops when the server-config reply
                        // arrives.
                        activity.onLoginResponse((LoginResponse) obj);

                        activity.setInputsEnabled(false);

                    } else {
                        activity.stopLoginAnimation();

                        AlertUtil.toastText(R.string.http_connect_failure_exception);

                        activity.setInputsEnabled(false);

                    }
                }

            } else if (Msg.Business.BS_SERVER_CONFIG_RESPONSE == msg.what) {
                // Every server-config reply ends the login animation, whether it succeeded or not.
                activity.stopLoginAnimation();
                if (msg.arg1 == 200) {
                    // Only replies flagged as requested from this screen lead to navigation; any
                    // other reply just stops the spinner.
                    boolean flag = msg.getData().getBoolean("isFromLoginActivity",false);
                    if (flag) {
                        // The preference file and its key share one name; a false or missing value
                        // sends the user through enterRoomRunnable, and a true value goes straight
                        // to the main screen.
                        SharedPreferences preferences = activity.getSharedPreferences("isUserDbCreatedBeforeLogin", MODE_PRIVATE);
                        boolean isCreateUserDBBeforLogin = preferences.getBoolean("isUserDbCreatedBeforeLogin", false);
                        if(!isCreateUserDBBeforLogin) {
                            // Removing before posting keeps a single pending runnable when several
                            // replies arrive within the 500 ms delay.
                            activity.handler.removeCallbacks(activity.enterRoomRunnable);
                            activity.handler.postDelayed(activity.enterRoomRunnable, 500);
                        } else {
                            activity.goMainActivity();
                        }
                    }
                } else {
                    AlertUtil.toastText(R.string.http_connect_failure_exception);
                }

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GrowingIO.getInstance().setPageName(this, "LoginActivity");
        L.i(TAG, "onCreate。。。。");
        // Permission is requested before the layout is set, and again in onResume, so a refusal is
        // asked about again when the user returns.
        PermissionUtils.requestMustPermission(this,permissionCallback);
        setContentView(R.layout.jalrovik_activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        serverAddressInput = (EditText) findViewById(R.id.server_address);

        // Must follow the lookup of serverAddressInput, because the method returns early while
        // that field is null.
        updateServerAddressView();

        // for example, user has been kicked out.
        String kickedOutAlert = getIntent().getStringExtra(KICKED_OUT_ALERT_KEY);
        if (kickedOutAlert != null) {
            AlertUtil.popupKickedOut(LoginKickedOutCallback.getInstance(), this, kickedOutAlert);
        }

        inputViews = new ArrayList<View>();

        // Written to the static fields, so these extras feed the automatic login that
        // onViewAndServiceReady starts once the service is bound.
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        password = getIntent().getStringExtra(EXTRA_PASSWORD);
        accountInput = (EditText) findViewById(R.id.login_account);
        verifyInput = (EditText) findViewById(R.id.verify_input);
        verifyCode = (VerifyCode) findViewById(R.id.verify_code);
        anonymousLoginView = (TextView)findViewById(R.id.login_anonymous_private);
        // Only views added to inputViews are disabled during a login; the verification input and
        // the confirm button are not in the list.
        inputViews.add(accountInput);

        countryCode = CountryCodeActivity.getCountryCode(getBaseContext());

        countryName = CountryCodeActivity.getCountryName(getBaseContext());

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });

        passwordInput = (EditText) findViewById(R.id.login_password);
        confirmText = (TextView) findViewById(R.id.login_confirm_text);
        confirmImage = (ImageView) findViewById(R.id.login_confirm_image);
        View splitLine = findViewById(R.id.split_line);

        inputViews.add(passwordInput);
        passwordInput.setTypeface(Typeface.SANS_SERIF);

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });

        if (account != null) {
            accountInput.setText(account);
        }

        if (password != null) {
            passwordInput.setText(password);
        }

        View confirm = findViewById(R.id.login_confirm);
        // Click handling for the confirm button lives in LoginFirstClickListener, built with this
        // activity.
        confirm.setOnClickListener(LoginFirstClickListener.create(this));
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The action id R.id.login or a plain Enter key (IME_NULL) submits the form; any
                // other action returns false and falls through to default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        View register = findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
            }
        });
        inputViews.add(register);

        final View forgetPwd = findViewById(R.id.forget_pwd);
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                i.putExtra("key_phone_number", accountInput.getText().toString());
                startActivity(i);
            }
        });
        inputViews.add(forgetPwd);

        final View setServer = findViewById(R.id.set_server);
        // Set-server and set-agent clicks are handled by listener classes built with this
        // activity.
        setServer.setOnClickListener(LoginSecondClickListener.create(this));
        inputViews.add(setServer);

        View setAgent = findViewById(R.id.set_agent);

        setAgent.setOnClickListener(LoginThirdClickListener.create(this));

        inputViews.add(setAgent);

        final View loginAnonymous = findViewById(R.id.login_anonymous);

        loginAnonymous.setOnClickListener(LoginFourthClickListener.create(this));

        this.anonymousLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, AnonymousAttendConferenceActivity.class);
                // NEW_TASK with CLEAR_TASK starts the anonymous-join screen in a fresh task,
                // removing this login screen and everything below it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

        // The version check runs once here; checkUpgrade repeats it when a login reply carries
        // 410.
        upgradeUtil = new UpgradeUtil(this, getSupportFragmentManager());
        upgradeUtil.checkVersion();
        // Must exist before any server-config reply is handled, since LoginHandler posts to it.
        handler = new Handler();

        // Of the secondary entries only set-server stays visible; anonymous join, forgot-password,
        // register and the split line are hidden, though their listeners stay attached.
        anonymousLoginView.setVisibility(View.GONE);
        loginAnonymous.setVisibility(View.GONE);
        setServer.setVisibility(View.VISIBLE);
        forgetPwd.setVisibility(View.GONE);
        register.setVisibility(View.GONE);
        splitLine.setVisibility(View.GONE);


    }

    final void openSetServer() {
        startActivity(new Intent(this, SetServerActivity.class));
    }

    final void openSocketSetting() {
        startActivity(new Intent(this, SocketSettingActivity.class));
    }

    final void openAnonymousAttend() {
        Intent intent = new Intent(this, AnonymousAttendConferenceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() ==  android.R.id.home) {
            returnToLoginOrMeeting();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * CLEAR_TOP brings an existing LoginOrMeetingActivity back to the top and closes the screens
     * above it, and finish removes this one.
     */
    private void returnToLoginOrMeeting() {
        Intent intent = new Intent(this, LoginOrMeetingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
        // The back key and the toolbar home button both lead to returnToLoginOrMeeting.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            returnToLoginOrMeeting();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }



    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume: ");
        this.resumed = true;
        PermissionUtils.requestMustPermission(this, this.permissionCallback);

        // Refreshed on each resume, so a host changed on the set-server screen shows up here.
        updateServerAddressView();
    }

    // use EditText to show the text.
    private void updateServerAddressView() {
        if (serverAddressInput == null) {
            return;
        }

        // The address field is shown, prefilled with the current host, only when RestManager
        // reports debug mode; otherwise it is hidden.
        if (RestManager.isDebug()) {
            serverAddressInput.setVisibility(View.VISIBLE);
            serverAddressInput.setText(ServerAddress.getHost());
        } else {
            serverAddressInput.setVisibility(View.GONE);
        }
    }

    /**
     * 检测版本信息
     */
    public void checkUpgrade() {
        if (upgradeUtil != null)
            upgradeUtil.checkVersion();
    }

    /**
     * Parses the server field as host or host:port and validates the host. It then stores host and
     * port in ServerAddress, rebuilds the REST connection and logs the service out, so the next
     * login goes to the new server.
     */
    private void applyServerAddress() {
        String userInput = serverAddressInput.getText().toString();

        String domainName = null;
        String port = null;

        // parse the input.
        if (userInput.contains(serverSeparator)) {

            // Splits at the first separator, so "a.b:8443" gives host "a.b" and port "8443". Plain
            // "a.b" leaves the port null, and only the host is stored.
            int index = userInput.indexOf(serverSeparator);
            domainName = userInput.substring(0, index);
            port = userInput.substring(index + 1, userInput.length());

        } else {
            domainName = userInput;
        }


        serverAddressInput.setSelection(serverAddressInput.getText().length());

        // The host must match either the domain pattern or the dotted IPv4 pattern; otherwise a
        // toast is shown and nothing is saved.
        if (!(isDomainName(domainName) || isIpAddress(domainName))) {
            Toast toast = Toast.makeText(getBaseContext(), getString(R.string.illegal_server_input), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // save to system.
        if (!TextUtils.isEmpty(domainName)) {
            ServerAddress.setHost(domainName);
        }

        if (!TextUtils.isEmpty(port)) {
            ServerAddress.setHttpsPort(port);

        }

        // The connection is reset before logout, so later requests are built against the new host
        // and port.
        try {
            resetConnection();
            L.i(TAG, "logout");
            getAIDLService().logout();

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the cached URLs and re-initialises the REST manager with this context.
     */
    public void resetConnection() {
        com.jalrovik.net.manager.UrlManager.reset();
        com.jalrovik.net.manager.RestManager.getInstance().init(this);
    }

    public static boolean isIpAddress(String str) {
        Pattern pattern = Pattern
                .compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Empty or null input is rejected before Android's DOMAIN_NAME pattern is tried.
     */
    private boolean isDomainName(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.DOMAIN_NAME.matcher(target).matches();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 当国家ciDe改变的时候。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each CountryCodes entry reads "code,name". The picker returns a name, and the first
        // entry whose trimmed name equals it supplies both country fields; with no match the
        // fields keep their old values.
        if (requestCode == REQUEST_COUNTRY_CODE) {
            if (resultCode == RESULT_OK) {
                String countryNameParam = data.getStringExtra("country_code_param_key");
                if (countryNameParam != null) {
                    String[] counteryEntry = getResources().getStringArray(R.array.CountryCodes);
                    for (int i = 0; i < counteryEntry.length; i++) {
                        String[] items = counteryEntry[i].split(",");
                        if (items[1].trim().equals(countryNameParam.trim())) {
                            countryCode = items[0];
                            countryName = items[1];
                            break;
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL serviceAdil) {
        try {

            // Both credentials being set, by the intent extras or a previous attempt, means an
            // automatic login.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {

                doLogin();

            } else {
                // is not auto logged in
                LoginResponse loginResponse = serviceAdil.getLoginResponse();
                if (loginResponse != null) {
                    if (!TextUtils.isEmpty(loginResponse.getIndentity())) {
                        String identityInfo = loginResponse.getIndentity();
                        // The stored identity is read as "+code-account". "+44-12345" splits into
                        // "+44" and "12345", and splitting "+44" at "+" gives "" and "44", so the
                        // country code is "44" and the account field shows "12345".
                        String[] bits = identityInfo.split("-");

                        int length = bits[0].split("\\+").length;
                        String tmpCountryCode = null;
                        String tmpCountryName = null;

                        if (length >= 2) {
                            tmpCountryCode = bits[0].split("\\+")[1];
                        }
                        String accountString = bits[0];

                        if (tmpCountryCode != null) {
                            tmpCountryName = getCountryName(this, tmpCountryCode);
                        }
                        // Set from the part before "-" with every "+" removed, so an identity
                        // without "-" puts the whole identity here.
                        countryCode = accountString.replace("+", "");

                        this.countryName = tmpCountryName;

                        // Without a "-", the whole identity goes into the account field.
                        if (bits.length >= 2) {
                            accountInput.setText(bits[1]);
                        } else {
                            accountInput.setText(bits[0]);
                        }
                    }

                    //被踢出的弹出框
                    String kickedOutPrompt = loginResponse.getKickedOutPrompt();

                    if (!TextUtils.isEmpty(kickedOutPrompt)) {

                        // A kicked-out prompt is shown even when the identity is empty, because it
                        // is checked separately.
                        // Shown once: the stored prompt is cleared, as the main screen does.
                        AlertUtil.popupKickedOut(LoginKickedOutCallback.getInstance(), this, kickedOutPrompt);
                        serviceAdil.updateUserKickedOutPrompt(null);
                    }
                }
            }

        } catch (RemoteException e) {
        }
    }

    /**
     * 国家名称获取。
     */
    public static String getCountryName(Context context, String currentCoutryCode) {
        // Reverse of the lookup in onActivityResult: finds the name for a code, comparing the
        // trimmed code column exactly, and returns null when no entry matches.
        String[] countryEntryValues = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryEntryValues.length; i++) {
            String[] items = countryEntryValues[i].split(",");
            if (items[0].trim().equals(currentCoutryCode)) {
                return items[1];
            }
        }
        return null;
    }

    /**
     * Validates the form and resolves the server host; on success it applies the server field and
     * starts doLogin.
     */
    public void attemptLogin() {

        accountInput.setError(null);
        passwordInput.setError(null);


        // An account written as "user@@host" carries its own server, and exactly two parts are
        // required. "user@@host" sets the host to "host", while "user@@" splits into one part
        // (trailing empties are dropped) and is kept whole as the account.
        account = accountInput.getText().toString().trim();
        String[] accountArray = account.split("@@");
        if (accountArray.length == 2) {
            account = accountArray[0];
            serverAddress = accountArray[1];

            if (serverAddress != null) {

                try {
                    // URI.create throws IllegalArgumentException on invalid syntax, which aborts
                    // the attempt with a toast.
                    URI uri = URI.create(serverAddress);
                    com.jalrovik.net.util.ServerAddress.setHost(serverAddress);
                    UrlManager.reset();
                } catch (Exception e) {
                    Toast toast = Toast.makeText(this, "Server address is not valid.", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
            }

        } else {
            try {
                // Without "@@", the stored host is checked the same way before continuing.
                serverAddress = com.jalrovik.net.util.ServerAddress.getHost();
                URI uri = URI.create(serverAddress);
                UrlManager.reset();
            } catch (Exception e) {
                Toast toast = Toast.makeText(this, "Server address is not valid.", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
        }

        password = passwordInput.getText().toString();

        // The checks run in this order and each overwrites textID, so the last failing one wins.
        // With both password and account empty, the account message is shown and focus moves to
        // the account field.
        boolean cancel = false;
        View focusView = null;

        int textID = 0;

        if (TextUtils.isEmpty(serverAddressInput.getText().toString())) {
            cancel = true;
            textID = R.string.error_invalid_serveraddress;
        }

        if (TextUtils.isEmpty(password)) {
            cancel = true;
            textID = R.string.error_invalid_password;
        }

        if (TextUtils.isEmpty(account)) {
            focusView = accountInput;
            cancel = true;
            textID = R.string.error_invalid_email;
        }

        if (cancel) {
            if (focusView != null)
                focusView.requestFocus();
            AlertUtil.toastText(textID);
        } else {
            // applyServerAddress writes the host from the server field, so it is applied after any
            // host given with "@@".
            applyServerAddress();
            doLogin();
        }
    }

    /**
     * Sends the request without waiting for a reply; the outcome arrives as a BS_LOGIN_RESPONSE
     * message to LoginHandler.
     */
    private void doLogin() {
        // Passing true disables the inputs and hides the keyboard; LoginHandler passes false to
        // re-enable them.
        setInputsEnabled(true);

        startLoginAnimation();

        DevicePreference pref = new DevicePreference(this);

        try {

            String serialNumber = CommonUtils.getSerialNumber(this);
            // A device without a serial number uses an empty key seed, so encryption still runs.
            if (TextUtils.isEmpty(serialNumber)) {
                serialNumber = "";
            }

            // The local password shadows the static field, hence the class-qualified reference;
            // only the encrypted form is sent.
            String password = new AESUtil(serialNumber, 1).AESEncode(LoginActivity.password);

            getAIDLService().login(new LoginParams(LoginActivity.account, password, pref.getCpuFrequency(), pref.getCpuCoreCount(), pref.getCpuName(), serialNumber, 1));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录出现异常
     */
    public void handleLoginException(Exception exception) {
        // String.valueOf turns a null message into "null", so the contains checks below never see
        // null.
        String message = String.valueOf(exception.getMessage());
        // A certificate path failure opens a confirmation dialog and a SOCKS authentication
        // failure gets a proxy-specific toast; anything else gets the generic connection toast.
        if (message.contains("ExtCertPathValidatorException")) {
            L.i(TAG, "Certificate not valid until");

            NemoPromptDialog.newInstance(getSupportFragmentManager(),
                                         LoginFirstDialogCallback.getInstance(),
                                         LoginSecondDialogCallback.getInstance(),
                                         getResources().getString(R.string.secrity_warning),
                                         getString(R.string.could_not_validate_certificate),
                                         R.string.sure,
                                         -1);
        } else if (message.contains("SOCKS : authentication failed")) {
            AlertUtil.toastText(getString(R.string.socket_agent) + " " + getString(R.string.sock_error_user_password));
        } else {
            L.w(message);
            AlertUtil.toastText(R.string.http_connect_failure_exception);
        }
    }

    /**
     * 启动动画
     */
    private void startLoginAnimation() {
        L.i(TAG, "start animation");
        confirmText.setVisibility(View.GONE);
        confirmImage.setVisibility(View.VISIBLE);

        // Rotates from 0 to 359 degrees around the image centre every 600 ms, at constant speed
        // and without end, until stopLoginAnimation clears it.
        RotateAnimation anim = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                                                   Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(600);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        confirmImage.startAnimation(anim);

    }

    /**
     * 停止动画
     */
    private void stopLoginAnimation() {
        L.i(TAG, "stop animation");
        // Clearing is required because the animation repeats indefinitely.
        confirmImage.clearAnimation();
        confirmImage.setVisibility(View.GONE);
        confirmText.setVisibility(View.VISIBLE);
    }

    /**
     * 输入数据可用/不可用
     */
    private void setInputsEnabled(boolean able) {
        // The flag is inverted: true disables every collected view, and false enables them.
        for (View v : inputViews) {
            v.setEnabled(!able);
        }

        // The keyboard is hidden only when inputs are being disabled.
        if (able) {
            hideKeyboard();
        }
    }
    /**
     * 显示error
     */
    private void showAlertDialog(String text) {
        // Single-button alert; both callbacks do nothing, so the dialog only informs the user.
        NemoPromptDialog nemoPromptDialog = (NemoPromptDialog) NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {

            }
        }, new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {

            }
        }, getResources().getString(R.string.dialog_alert_title), text, R.string.sure, -1);
    }

    /**
     * 显示error
     */
    private void showErrorDialog(String text) {
        // Built the same way as showAlertDialog, with empty callbacks and one button.
        NemoPromptDialog nemoPromptDialog = (NemoPromptDialog) NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {

            }
        }, new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {

            }
        }, getResources().getString(R.string.dialog_alert_title), text, R.string.sure, -1);
    }
    /**
     * 忘记密码弹窗
     */
    private void showForgetPasswordDialog(String text) {
        // Two-button prompt labelled cancel and forgot-password; the second callback opens
        // ForgetPwdActivity with the account field's current text as the phone number.
        NemoPromptDialog nemoPromptDialog = (NemoPromptDialog) NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {

            }
        }, new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                Intent i = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                i.putExtra("key_phone_number", accountInput.getText().toString());
                startActivity(i);
            }
        }, getResources().getString(R.string.dialog_alert_title), text, R.string.cancel, R.string.login_forget_pwd);
    }

    public void handleRestError(RestMessage message) {
        // Maps server error codes to messages. 2001 and 2004 share the mismatched-credentials
        // text, 4104 offers a password reset, 2009 opens the conflict dialog, and unknown codes
        // fall back to the generic connection toast.
        switch (message.getErrorCode()) {
            case 4103:
                showAlertDialog(getResources().getString(R.string.login_failure_4103));
                break;
            case 2001:
            case 2004:
                // 密码错误
                showAlertDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 4104:
                showForgetPasswordDialog(getResources().getString(R.string.login_failure_4104));
                break;
            case 2009:
                // 重复登陆
                showConflictDialog();
                break;
            case 2040:
                AlertUtil.toastText(R.string.jalrovik_custom_password_invalid);
                break;
            default:
                AlertUtil.toastText(R.string.http_connect_failure_exception);
        }
    }

    public void onLoginResponse(LoginResponse loginResponse) {
        // String.valueOf records "null" when no account has been set. The service has asked for the
        // server config with the login; its answer (4087) ends the login animation.
        GrowingIO.getInstance().setEvar("user_id", String.valueOf(account));
    }

    public void hideKeyboard() {
        // Needs a focused view's window token; with nothing focused, the keyboard is left alone.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // Unregistering stops the service from posting to the handler of a finishing screen; it is
        // skipped when no messenger was ever created.
        if (messenger != null) {
            try {
                getAIDLService().unregisterClient(messenger);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.finish();
    }

    private void showConflictDialog() {
        // Reuses the email-binding dialog style and layout, overwriting its title and text with
        // the conflict strings.
        final Dialog dialog = new Dialog(this, R.style.bind_email_dialog);
        View popView = getLayoutInflater().inflate(R.layout.set_email_dialog_layout, null);
        TextView conflictTextView = (TextView) popView.findViewById(R.id.set_email_dialog_text);
        TextView conflictTV = (TextView) popView.findViewById(R.id.set_dialog_title);
        conflictTextView.setText(R.string.conflict_login_text);
        conflictTV.setText(R.string.conflict_login_title);
        dialog.setContentView(popView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                                                  WindowManager.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        View confirmButton = popView.findViewById(R.id.bind_email_confirm);
        // The confirm button's listener is built around this dialog instance.
        confirmButton.setOnClickListener(LoginDialogClickListener.create(dialog));
        dialog.show();
    }

    public void goToGuideAfterRegister(String cmrNumber) {
        Intent intent = new Intent(LoginActivity.this, GuideAfterRegisterActivity.class);
        // The meeting number travels under the "m_cmr_number" extra.
        intent.putExtra("m_cmr_number",cmrNumber);
        startActivity(intent);
    }
}
