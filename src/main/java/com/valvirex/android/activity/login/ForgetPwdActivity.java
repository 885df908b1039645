/*
 * Starts a password reset by phone number: the user picks a country code and enters a number, and
 * the service is asked to send an activation code. The area code and name come from
 * CountryCodeActivity, fall back to defaults, and can be replaced by the country picker result. A
 * successful response opens ResetPwdActivity with the phone and area code. Error codes map to
 * toasts or dialogs. The navigationPending flag, set after that launch and cleared in onResume,
 * makes onMessage drop every message in between.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.utils.CommonUtils2;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;

import java.util.concurrent.atomic.AtomicBoolean;

public class ForgetPwdActivity extends BaseMobileActivity {

    /**
     * These keys both read the incoming phone number and pass phone and area code on to
     * ResetPwdActivity.
     */
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    public static final String KEY_AREA_CODE = "key_area_code";
    public static final int REQUEST_COUNTRY_CODE = 1;
    TextView phoneNumberText;
    private Button nextStepButton;
    private TextView areaCodeText, areaNameText;

    String phoneNumber;
    private String areaCode;
    private String areaName;
    /**
     * While true, onMessage returns at once, so a repeated response cannot open a second reset
     * screen before this activity resumes.
     */
    private AtomicBoolean navigationPending = new AtomicBoolean(false);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_blue_back);
        setSupportActionBar(toolbar);
        areaCodeText = (TextView) findViewById(R.id.text_area_code);
        areaNameText = (TextView) findViewById(R.id.text_area_name);
        phoneNumberText = (TextView) findViewById(R.id.text_phone_number);
        nextStepButton = (Button) findViewById(R.id.reg_next_step_button);

        areaCode = CountryCodeActivity.getCountryCode(getBaseContext());
        areaName = CountryCodeActivity.getCountryName(getBaseContext());
        areaCode = CountryCodeActivity.getCountryCode(getBaseContext());
        // A null stored code falls back to 86, and a blank stored name falls back to the default
        // area name resource.
        if (areaCode == null) {
            areaCode = "86";
        } // default to China
        areaName = CountryCodeActivity.getCountryName(getBaseContext());
        if (CommonUtils2.isBlank(areaName)) {
            areaName = getResources().getString(R.string.default_area_name_china);
        }
        areaCodeText.setText("+" + areaCode);
        areaNameText.setText(areaName);

        phoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER);
        // A prefilled number enables the button and moves the cursor to the end of the text when
        // the field holds a Spannable.
        if (CommonUtils2.isNotBlank(phoneNumber)) {
            phoneNumberText.setText(phoneNumber);
            CharSequence text = phoneNumberText.getText();
            nextStepButton.setEnabled(true);
            nextStepButton.setTextColor(getResources().getColor(R.color.valvirex_white));
            if (phoneNumberText.getText() instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        } else {
            nextStepButton.setEnabled(false);
        }

        phoneNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables and dims the button; any text enables it.
                if (!TextUtils.isEmpty(s)) {
                    nextStepButton.setEnabled(true);
                    nextStepButton.setTextColor(getResources().getColor(R.color.valvirex_white));
                } else {
                    nextStepButton.setEnabled(false);
                    nextStepButton.setTextColor(getResources().getColor(R.color.white_50));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This line has the final say on the starting state and tests the intent value with
        // TextUtils.isEmpty, not the field text.
        nextStepButton.setEnabled(!TextUtils.isEmpty(phoneNumber));

        nextStepButton.setOnClickListener(ForgetPwdClickListener.create(this));
        areaCodeText.setOnClickListener(ForgetPwdSecondClickListener.create(this));
    }

    final void onSendCodeClicked() {
        // The current field text replaces any number from the intent, and openResetPwdActivity
        // later passes it on.
        phoneNumber = phoneNumberText.getText().toString();
        sendActivationCode("sms");
    }

    final void chooseCountry() {
        startActivityForResult(new Intent(this, CountryCodeActivity.class), REQUEST_COUNTRY_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationPending.set(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK) {
            // The picker returns a country name. It is matched against the trimmed second
            // comma-separated part of each CountryCodes entry, and the first part becomes the
            // code. For example, an entry "86,China" and the result "China" give areaCode "86".
            // With no match, the previous code and name are shown again.
            String s = data.getStringExtra("country_code_param_key");
            if (s != null) {
                String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);
                for (int i = 0; i < countryCodes.length; i++) {
                    String[] codes = countryCodes[i].split(",");
                    if (codes[1].trim().equals(s.trim())) {
                        areaCode = codes[0];
                        areaName = codes[1];
                        break;
                    }
                }
                areaCodeText.setText("+" + areaCode);
                areaNameText.setText(areaName);
            }
        }
    }

    final void sendActivationCode(String activationType) {
        // The button stays disabled until a response handler re-enables it.
        nextStepButton.setEnabled(false);
        popupDialog(R.string.loading);

        try {
            // The number is sent as "+<code>-<number>", so code 86 and number 5550100 give
            // "+86-5550100".
            getAIDLService().sendActivationCodeForResetPwd(
                    "+" + areaCode + "-" + phoneNumber,
                    CommonUtils.getSerialNumber(this),
                    activationType);

        } catch (RemoteException e) {
            L.w("NEMO_UI", "error while call sendActivationCode", e);
        }
    }

    /**
     * Shown for error code 4101 and for a response whose arg1 is 403.
     */
    private void showResetErrorDialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                ForgetPwdFirstDialogCallback.getInstance(), null, getString(R.string.dialog_alert_title), getString(R.string.pwd_reset_error_4101),
                R.string.OK, -1);
    }

    /**
     * Shown for error code 2035.
     */
    private void showResetFailedDialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                ForgetPwdSecondDialogCallback.getInstance(), null, getString(R.string.title_forget_pwd_failed),
                getString(R.string.pwd_reset_error_2035),
                R.string.OK, -1);
    }

    @Override
    public void onMessage(Message msg) {
        if (navigationPending.get()) {
            return;
        }
        if (Msg.Business.BS_SEND_ACTIVATION_CODE_RESET_PWD_RESPONSE == msg.what) {
            hideDialog();
            // A null payload means the code was sent; the button is re-enabled so the screen works
            // again on return.
            if (msg.obj == null) {
                openResetPwdActivity();
                nextStepButton.setEnabled(true);
            } else if (msg.obj instanceof RestMessage) {
                RestMessage msgObj = (RestMessage) msg.obj;
                if (msgObj != null) {
                    // Codes 2030, 2031 and 2036 show toasts, 2035 and 4101 show dialogs, and any
                    // other code shows nothing; in every case the button is re-enabled.
                    switch (msgObj.getErrorCode()) {
                        case 2030:
                            AlertUtil.toastText(R.string.invalid_phone_format);
                            break;
                        case 2031:
                            AlertUtil.toastText(R.string.phone_code_already_sent);
                            break;
                        case 2035:
                            showResetFailedDialog();
                            break;
                        case 2036:
                            AlertUtil.toastText(R.string.invalid_phone_number);
                            break;
                        case 4101:
                            showResetErrorDialog();
                            break;
                        default:
                            break;
                    }
                }
                nextStepButton.setEnabled(true);
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception", ((Exception) msg.obj).getMessage());
                AlertUtil.toastText(R.string.http_connect_failure_exception);
            } else if (msg.arg1 == 403) {
                showResetErrorDialog();
            }
        }
    }

    private void openResetPwdActivity() {
        Intent i = new Intent(this, ResetPwdActivity.class);
        i.putExtra(KEY_PHONE_NUMBER, phoneNumber);
        i.putExtra(KEY_AREA_CODE, areaCode);
        startActivity(i);
        // The flag is set after the launch; onMessage then ignores everything until onResume
        // clears it.
        navigationPending.set(true);
    }

}
