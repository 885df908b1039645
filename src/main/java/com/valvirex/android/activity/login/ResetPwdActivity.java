/*
 * Resets the password for a phone number: it takes an activation code and a new password, sends
 * them through the bound background service, and on success logs in with the new password and
 * opens the main screen. The phone number and area code must arrive as Intent extras and are
 * joined into fullPhoneNumber; if either is missing the activity finishes at once. A sixty-second
 * ResendTimer keeps the resend button disabled, and at thirty seconds left it offers a voice-call
 * code unless offerIvr has already run or onPause has happened. Service replies reach onMessage,
 * which sorts them by msg.what into reset, login and resend handling. A successful reset chains
 * into the login request.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.log.L;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.preferences.DevicePreference;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;

import java.net.HttpURLConnection;

/**
 * Activation Code Input screen for login with reset password
 */
public class ResetPwdActivity extends BaseMobileActivity {

    private static final String TAG = "ResetPwdActivity";

    /**
     * The two fields together decide whether the next-step button is enabled.
     */
    private TextView activationCodeText;
    private TextView newPasswordText;
    private Button nextStepButton;

    private TextView resendButton;
    private TextView ivrChannelButton;
    private ResendTimer resendTimer;
    /**
     * True from creation until onPause. ResendTimer checks it before showing the timed voice-call
     * prompt.
     */
    private boolean isActive = true;
    /**
     * Timer length: 60 * 1000 ms in total, ticking every 1000 ms.
     */
    private static final int RESEND_INTERVAL_SECONDS = 60;

    /**
     * Set by offerIvr. After that, the thirty-second prompt from ResendTimer is no longer shown.
     */
    boolean ivrPromptShown;
    String fullPhoneNumber;
    private String areaCode;
    /**
     * Static and filled in onCreate. resendCode and requestIvrCode send it with each code request.
     */
    static String serialNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code_reset_pwd);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Both extras are required. finish() followed by return stops setup before any view is
        // touched.
        fullPhoneNumber = intent.getStringExtra("key_phone_number");
        if (fullPhoneNumber == null) {
            finish();
            return;
        }

        areaCode = intent.getStringExtra("key_area_code");
        if (areaCode == null) {
            finish();
            return;
        }

        serialNumber = CommonUtils.getSerialNumber(this);
        // Uses the same format as registration: area code "86" and number "12345" become
        // "+86-12345". The sent-code note shows this full form.
        fullPhoneNumber = "+" + areaCode + "-" + fullPhoneNumber;
        activationCodeText = (TextView) findViewById(R.id.text_activation_code);
        newPasswordText = (TextView) findViewById(R.id.text_new_pwd);
        nextStepButton = (Button) findViewById(R.id.next_step_button_acia);
        resendButton = (TextView) findViewById(R.id.resent_button);
        ivrChannelButton = (TextView) findViewById(R.id.IVR_channel);
        //中间内容
        TextView msgSent = (TextView) findViewById(R.id.note_msg_sent);
        msgSent.setText(getResources().getString(R.string.note_msg_sent, fullPhoneNumber));

        newPasswordText.setTypeface(Typeface.SANS_SERIF);

        activationCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher sees only its own field, so it checks the other field itself. The
                // button is enabled only when both are non-empty. The second watcher mirrors this
                // one.
                if (!TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(newPasswordText.getText())) {
                        nextStepButton.setEnabled(true);
                        nextStepButton.setTextColor(getResources().getColor(R.color.valvirex_white));
                        return;
                    }
                }
                nextStepButton.setEnabled(false);
                nextStepButton.setTextColor(getResources().getColor(R.color.white_50));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(activationCodeText.getText())) {
                        nextStepButton.setEnabled(true);
                        nextStepButton.setTextColor(getResources().getColor(R.color.valvirex_white));
                        return;
                    }

                }
                nextStepButton.setEnabled(false);
                nextStepButton.setTextColor(getResources().getColor(R.color.white_50));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //激活按钮 点击方法
        nextStepButton.setOnClickListener(ResetPwdClickListener.create(this));

        // "resend" button
        resendButton.setOnClickListener(ResetPwdSecondClickListener.create(this));

        // "IVR channel" button
        ivrChannelButton.setOnClickListener(ResetPwdThirdClickListener.create(this));

        // The countdown starts when the screen opens, so the resend button starts out disabled.
        startResendTimer();
    }

    /**
     * The countdown restarts before the request, so the button is disabled even when the service
     * call throws. A RemoteException here is only logged.
     */
    final void resendCode() { // Request verification code again
        startResendTimer();
        try {
            getAIDLService().sendActivationCodeForResetPwd(fullPhoneNumber, serialNumber, "sms");
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    /**
     * The flag is set before the dialog appears, so the timed prompt will not show after this.
     */
    final void offerIvr() {
        ivrPromptShown = true;
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                ResetPwdPromptCallback.create(this), ResetPwdSingletonPromptCallbackFive.getInstance(),
                getResources().getString(R.string.dialog_alert_title),
                getResources().getString(R.string.IVR_prompt), R.string.sure, R.string.cancel);
    }

    /**
     * Uses the same service call as resendCode with type "ivr". It does not restart the countdown,
     * and a RemoteException is ignored.
     */
    final void requestIvrCode() {
        // Request the verification code by voice call
        try {
            getAIDLService().sendActivationCodeForResetPwd(fullPhoneNumber, serialNumber, "ivr");
        } catch (RemoteException e) {
        }
    }

    /**
     * One timer is created lazily and reused. Cancelling before start makes a restart
     * mid-countdown begin again from sixty seconds instead of running two countdowns.
     */
    final void startResendTimer() {
        if (resendTimer == null) {
            resendTimer = new ResendTimer(RESEND_INTERVAL_SECONDS * 1000, 1000);
        }

        resendTimer.cancel();

        // reset resend button
        resendButton.setText(getResources().getString(
                R.string.resend_with_timer, RESEND_INTERVAL_SECONDS));
        resendButton.setTextColor(getResources().getColor(R.color.nemo_black_20));
        resendButton.setEnabled(false);

        resendTimer.start();
    }

    @Override
    protected void onPause() {
        isActive = false;

        super.onPause();
    }


    class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59500 ms left gives 59. The prompt fires on the tick
            // whose truncated value is exactly 30.
            long timerValueSecond = millisUntilFinished / 1000;
            L.i(TAG, "onTick:" + timerValueSecond);
            resendButton.setText(getResources().getString(
                    R.string.resend_with_timer, timerValueSecond));
            if (timerValueSecond == 30 && !ivrPromptShown && isActive) {
                showTryIvrPrompt();
            }
        }

        @Override
        public void onFinish() {
            L.i(TAG, "onFinish:");
            resendButton.setText(getResources().getString(R.string.resend));
            resendButton.setTextColor(getResources().getColor(R.color.jalrovik_main_blue));
            resendButton.setEnabled(true);
        }
    }//半分钟提示  问你用不用语音验证码  的提示
    /**
     * Does not set ivrPromptShown itself. If a resend restarts the timer, this prompt can appear
     * again at the next thirty-second mark.
     */
    private void showTryIvrPrompt() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                ResetPwdSecondPromptCallback.create(this), ResetPwdSingletonPromptCallbackFour.getInstance(),
                getResources().getString(R.string.dialog_alert_title),
                getResources().getString(R.string.prompt_try_IVR), R.string.sure, R.string.cancel);
    }

    // Submit the reset password request to server
    final void submitNewPassword() {
        // An invalid password shows a toast and the service is never called. The loading dialog
        // and the disabled button follow the call, so a RemoteException skips both. The reply
        // arrives as BS_RESET_PWD_RESPONSE.
        String newPassword;
        try {
            newPassword = newPasswordText.getText().toString();
            if (!CheckUtil.checkPassword(newPassword)) {
                AlertUtil.toastText(R.string.prompt_for_new_pwd_invalid);
                return;
            }
            getAIDLService().changePasswordReset(fullPhoneNumber, activationCodeText.getText().toString(), newPassword);
            popupDialog(R.string.loading);
            nextStepButton.setEnabled(false);
        } catch (RemoteException e) {
        }
    }
    //自动登录的方法--》成功了 进主页
    private void autoLogin() {
        // Reads the new password back from the field and adds CPU details from DevicePreference
        // and the device serial. The reply arrives as BS_LOGIN_RESPONSE.
        DevicePreference devicePreference = new DevicePreference(ResetPwdActivity.this);
        try {
            L.e(TAG, "auto login number is " + fullPhoneNumber);
            getAIDLService().login(new LoginParams(fullPhoneNumber,
                    newPasswordText.getText().toString(), devicePreference.getCpuFrequency(), devicePreference.getCpuCoreCount(),
                    devicePreference.getCpuName(), CommonUtils.getSerialNumber(this), 1));
        } catch (RemoteException e) {
        }
    }

    // Handle result of the automatic login; handle error messages.
    public void handleNetworkError(Exception e) {
        AlertUtil.alertNoNetwork();
    }

    public void handleLoginMismatch(RestMessage restMsg) {
        AlertUtil.toastText(R.string.login_failure_accound_pwd_no_match);
    }

    /**
     * Shows the reset-success toast before moving to the main screen.
     */
    public void handleLoginSuccess(LoginResponse loginResponse) {
        AlertUtil.toastText(R.string.pwd_reset_succeed);

        goMainActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void showResetPasswordDialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), ResetPwdSingletonPromptCallbackThree.getInstance(), null,
                getString(R.string.dialog_alert_title), getString(R.string.prompt_for_reset_pwd_4101), R.string.OK, -1);
    }

    private void showForgetPwdFailedDialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), ResetPwdSingletonPromptCallbackTwo.getInstance(), null,
                getString(R.string.title_forget_pwd_failed), getString(R.string.pwd_reset_error_2037), R.string.OK, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button goes through the same confirmation as Back. Every item returns
        // true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key goes to the confirmation dialog, and false is returned for every key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
        }
        return false;
    }

    // Ask for confirmation before leaving while the activation code is pending.
    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the screen directly. It only shows a dialog
        // with go-back and wait buttons.
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                ResetPwdThirdPromptCallback.create(this), ResetPwdSingletonPromptCallback.getInstance(),
                getResources().getString(R.string.dialog_alert_title),
                getResources().getString(R.string.prompt_activation_code_tips),
                R.string.goback, R.string.waiting);
    }

    /**
     * Hides the keyboard before finishing so it does not stay up over the previous screen.
     */
    final void leave() {
        hideInputMethod();
        finish();
    }

    @Override
    public void onMessage(Message msg) {
        // On HTTP 200 the loading dialog stays up and autoLogin starts; the login reply hides it.
        // On 400 the RestMessage code picks a toast or dialog, and unknown codes stay silent. In
        // every other case msg.obj is cast to Exception for logging.
        if (Msg.Business.BS_RESET_PWD_RESPONSE == msg.what) {
            // Reset password request
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                // Login with new password
                autoLogin();
            } else if (msg.arg1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                hideDialog();

                RestMessage restMsg = (RestMessage) msg.obj;
                if (restMsg != null) {
                    switch (restMsg.getErrorCode()) {
                        case 2014:
                            AlertUtil.toastText(R.string.prompt_for_new_pwd_invalid);
                            break;

                        case 2034:
                            AlertUtil.toastText(R.string.invalid_activation_code);
                            break;

                        case 4101:
                            showResetPasswordDialog();
                            break;
                        case 2037:
                            showForgetPwdFailedDialog();
                            break;
                    }
                }
                nextStepButton.setEnabled(true);
            } else {
                hideDialog();
                L.e("failure with exception, unknown.", (Exception) msg.obj);
            }
        } else if (Msg.Business.BS_LOGIN_RESPONSE == msg.what) { // login status
            hideDialog();

            Object resultObj = msg.obj;
            if (resultObj instanceof Exception) {
                handleNetworkError((Exception) resultObj); // Network error
            } else if (resultObj instanceof RestMessage) {
                handleLoginMismatch((RestMessage) resultObj); // Bad request
            } else if (resultObj instanceof LoginResponse) {
                handleLoginSuccess((LoginResponse) resultObj); // Login success
            }
        } else if (Msg.Business.BS_SEND_ACTIVATION_CODE_RESET_PWD_RESPONSE == msg.what) {
            if (msg.obj == null) {
                AlertUtil.toastText(R.string.phone_code_already_sent);
            } else if (msg.obj instanceof RestMessage) {
                RestMessage restMessage = ((RestMessage) msg.obj);
                if (restMessage != null) {
                    switch (restMessage.getErrorCode()) {
                        case 2030:
                            AlertUtil.toastText(R.string.invalid_phone_format);
                            break;
                        case 2031:
                            AlertUtil.toastText(R.string.phone_code_already_sent);
                            break;
                        case 2032:
                            AlertUtil.toastText(R.string.phone_already_reg);
                            break;
                        case 4101:
                            AlertUtil.toastText(R.string.reset_password_error_4101);
                            break;
                        case 3080:
                            AlertUtil.toastText(R.string.jalrovik_custom_password_unsuitable);
                            break;
                    }
                }
            }
        }

    }

    /**
     * Reports the code and password to the service tagged "reset_password". It does nothing when
     * no service is bound, and a RemoteException only prints a stack trace.
     */
    public void submitResetPassword(String password, String verifyCode) {
        IServiceAIDL service = getAIDLService();
        if (service != null) {
            try {
                service.reportVerificationCode("reset_password", verifyCode, password, fullPhoneNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
