/*
 * Screen where the user enters the activation code sent during registration. It reads the
 * registration parameters from the launching intent and passes them on once the code is accepted.
 * A one-second countdown from 60 keeps the resend button disabled; at 30 it may offer the IVR
 * channel, and at zero it re-enables resend. Sending and checking go through the AIDL service, and
 * onMessage handles the replies by opening the user-info screen or showing a toast or dialog for
 * the error code. Back navigation is replaced by a confirmation dialog.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.ref.WeakReference;

public class ActivationCodeInputActivity extends BaseMobileActivity {
    private static final int COUNTDOWN_SECONDS = 60;

    private static final String TAG = "ActivationCodeInputActivity";

    private TextView activationCodeField;

    private Button nextStepButton;

    /**
     * Parameters from the intent, read by the send and check calls and by goToFillUserInfo.
     */
    WeakReference<RegisterParams> registerParamsRef;

    TextView resendButton;

    /**
     * Once offerIvr sets this, the halfway prompt is no longer shown; it is never cleared.
     */
    boolean ivrRequested;

    /**
     * Seconds left before resend is allowed; resendCode resets it and countdownTick decrements it.
     */
    volatile int remainingSeconds = COUNTDOWN_SECONDS;

    /**
     * True between onResume and onPause; the halfway prompt only appears while it is set.
     */
    boolean isActive = true;

    private FragmentManager fragmentManager;

    /**
     * Set in onCreate and sent with every activation code request.
     */
    static String serialNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code_input);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_blue_back);
        setSupportActionBar(toolbar);

        registerParamsRef = new WeakReference<>((RegisterParams) getIntent().getParcelableExtra("register_param_key"));
        // Finishing before any view is bound means no listener or countdown starts without
        // parameters.
        if (registerParamsRef.get() == null) {
            finish();
            return;
        }
        fragmentManager = getSupportFragmentManager();

        activationCodeField = (TextView) findViewById(R.id.text_activation_code);
        nextStepButton = (Button) findViewById(R.id.next_step_button_acia);
        resendButton = (TextView) findViewById(R.id.resent_button);
        TextView ivrButton = (TextView) findViewById(R.id.IVR_channel);
        TextView promoteButton = (TextView) findViewById(R.id.note_msg_sent);
        serialNumber = CommonUtils.getSerialNumber(this);
        promoteButton.setText(getResources().getString(R.string.note_msg_sent, registerParamsRef.get().getLoginIdentifier()));
        activationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The next-step button is enabled only while the field is non-empty, and its text
                // color tracks that state.
                if (!TextUtils.isEmpty(charSequence)) {
                    nextStepButton.setEnabled(true);
                    nextStepButton.setTextColor(getResources().getColor(R.color.valvirex_white));
                } else {
                    nextStepButton.setEnabled(false);
                    nextStepButton.setTextColor(getResources().getColor(R.color.white_50));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        nextStepButton.setOnClickListener(ActivationCodeClickListener.create(this));
        // Resend starts disabled; only the countdown's final tick enables it.
        resendButton.setEnabled(false);
        resendButton.setOnClickListener(ActivationCodeFirstClickListener.create(this));
        ivrButton.setOnClickListener(ActivationCodeSecondClickListener.create(this));
        startCountdown();
    }

    /**
     * Restarts the countdown at 60 and disables resend before requesting a new code over SMS. A
     * failed remote call is only logged, and the countdown still runs.
     */
    final void resendCode() {
        remainingSeconds = COUNTDOWN_SECONDS;
        resendButton.setTextColor(getResources().getColor(R.color.nemo_black_20));
        startCountdown();
        resendButton.setEnabled(false);
        try {
            getAIDLService().sendActivationCode(registerParamsRef.get().getCellPhone(), serialNumber, "sms");
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    final void offerIvr() {
        ivrRequested = true;
        NemoPromptDialog.newInstance(getSupportFragmentManager(), ActivationCodePromptCallback.create(this),
                ActivationCodeSingletonPromptCallbackFour.getInstance(), getResources().getString(R.string.dialog_alert_title),
                getResources().getString(R.string.IVR_prompt), R.string.sure, R.string.cancel);
    }

    /**
     * Same request as resendCode but over the "ivr" channel, without resetting the countdown.
     */
    final void requestIvrCode() {
        try {
            getAIDLService().sendActivationCode(registerParamsRef.get().getCellPhone(), serialNumber, "ivr");
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    final void startCountdown() {
        resendButton.setText(getResources().getString(R.string.resend_with_timer, remainingSeconds));
        // ticks once per second until the resend button is enabled again
        resendButton.postDelayed(ActivationCodeRunnable.create(this), 1000L);
    }

    /**
     * Worked trace: onCreate shows 60; each tick decrements and redisplays, so the tick at 1 shows
     * 0. The next tick finds 0, posts nothing more and enables resend, about 61 seconds after
     * start. Because resend is only enabled here, resendCode never overlaps a running chain.
     */
    final void countdownTick() {
        if (remainingSeconds > 0) {
            // The value 30 is seen by only one tick, so a prompt skipped while paused is not
            // retried.
            if (remainingSeconds == 30 && !ivrRequested && isActive) {
                showIvrPrompt();
            }
            remainingSeconds--;
            startCountdown();
        } else {
            resendButton.setText(getResources().getString(R.string.resend));
            resendButton.setTextColor(getResources().getColor(R.color.jalrovik_main_blue));
            resendButton.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        this.isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isActive = true;
    }

    /**
     * Uses the manager saved in onCreate; the second callback is a shared singleton.
     */
    final void showIvrPrompt() {
        NemoPromptDialog.newInstance( fragmentManager, ActivationCodePromptCallbackTwo.create(this),
                ActivationCodeSingletonPromptCallbackThree.getInstance(), getResources().getString(R.string.dialog_alert_title),
                getResources().getString(R.string.prompt_try_IVR), R.string.sure, R.string.cancel);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // Every item returns true, and the home button goes through the same confirmation as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        VdsAgent.handleClickResult(new Boolean(true));
        return true;
    }

    /**
     * super is not called, so the activity stays open; leaving depends on the dialog's callback.
     */
    @Override
    public void onBackPressed() {
        NemoPromptDialog.newInstance( fragmentManager, ActivationCodeFinishPromptCallback.create(this),
                ActivationCodeSingletonPromptCallbackTwo.getInstance(), getResources().getString(R.string.dialog_alert_title),
                getResources().getString(R.string.prompt_activation_code_tips), R.string.goback, R.string.waiting);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, including back after the dialog is shown.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shown for error 2037, with only an OK button and no second callback.
     */
    private void showRegisterFailedDialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                ActivationCodeSingletonPromptCallback.getInstance(), null,
                getString(R.string.title_register_failed), getString(R.string.pwd_reset_error_2037), R.string.OK, -1);
    }
    @Override
    public void onMessage(Message msg) {
        if (Msg.Business.BS_CHECK_ACTIVATION_CODE_RESPONSE == msg.what) {
            hideDialog();
            // Success re-enables the button and opens the user-info screen; this activity is not
            // finished.
            if (200 == msg.arg1) {
                nextStepButton.setEnabled(true);
                goToFillUserInfo();
            } else if (400 == msg.arg1) {
                RestMessage restMessage = (RestMessage) msg.obj;
                if (restMessage != null) {
                    int errorCode = restMessage.getErrorCode();
                    switch (errorCode) {
                        case 2034:
                            AlertUtil.toastText(R.string.invalid_activation_code);
                            break;
                        case 2037:
                            showRegisterFailedDialog();
                            break;
                    }
                }
                nextStepButton.setEnabled(true);
            } else {
                // For any other status, msg.obj is cast to Exception and logged.
                L.e("failure with exception, unknown.", (Exception) msg.obj);
            }

        } else if (Msg.Business.BS_SEND_ACTIVATION_CODE_RESPONSE == msg.what) {
            // Only a RestMessage reply is examined, and only codes 2030, 2032 and 2035 produce a
            // toast.
            if (msg.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) msg.obj;
                int errorCode = restMessage.getErrorCode();
                switch (errorCode) {
                    case 2030:
                        AlertUtil.toastText(R.string.invalid_phone_format);
                        break;
                    case 2032:
                        AlertUtil.toastText(R.string.phone_already_reg);
                        break;
                    case 2035:
                        AlertUtil.toastText(R.string.phone_already_toofreq);
                        break;
                }
            }
        }
    }

    /**
     * Sends the code exactly as typed, without trimming. A remote failure removes the loading
     * dialog right away.
     */
    final void submitCode() {
        try {
            // The loading dialog stays until a 4082 message arrives in onMessage or the call fails.
            popupDialog(R.string.loading);
            getAIDLService().checkVerificationCode(registerParamsRef.get().getCellPhone(), activationCodeField.getText().toString());
        } catch ( RemoteException e) {
            hideDialog();
            L.e(TAG, e);
        }
    }

    private void goToFillUserInfo() {
        Intent intent = new Intent(this, FillUserInfoActivity.class);
        // The accepted code is written into the same parameters object before it is put into the
        // intent for the next screen.
        registerParamsRef.get().setVerificationCode(activationCodeField.getText().toString());
        intent.putExtra("register_param_key", registerParamsRef.get());
        startActivity(intent);
    }
}
