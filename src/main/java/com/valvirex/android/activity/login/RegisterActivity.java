/*
 * Collects a phone number and area code, asks the bound background service to send a verification
 * code by SMS, and opens the activation-code screen once a success reply arrives. onCreate binds
 * the views, fills the country fields from stored values or defaults, and attaches listener
 * objects built from this activity. The package-visible methods do the user actions: picking a
 * country, toggling the license, opening the agreement, and submitting the number.
 * submitPhoneNumber builds fullPhoneNumber before requestVerificationCode runs. The reply comes
 * back later through onMessage, which skips everything while navigatedAway is set.
 */
package com.valvirex.android.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.utils.CommonUtils2;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.jalrovik.net.config.ServerConfig;
import com.jalrovik.net.manager.UrlManager;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Register activity
 */
public class RegisterActivity extends BaseMobileActivity {

    private static final String TAG = "RegisterActivity";
    /**
     * Intent extra key under which openActivationCodeInput hands the RegisterParams to
     * ActivationCodeInputActivity.
     */
    public static final String REGISTER_PARAM_KEY = "register_param_key";

    /**
     * Passed to startActivityForResult in chooseCountry and matched again in onActivityResult.
     */
    public static final int COUNTRY_CODE_REQUEST = 1;
    /**
     * Digits only, with no "+"; the "+" is added when it is shown and when fullPhoneNumber is
     * built.
     */
    String areaCode;
    private String areaName;
    private TextView areaCodeText;
    private TextView areaNameText;
    TextView phoneNumberText; // phone number without area code
    /**
     * Set by submitPhoneNumber as "+<areaCode>-<number>": area code "86" and "12345" give
     * "+86-12345". requestVerificationCode and openActivationCodeInput read it, so a submit must
     * come first.
     */
    String fullPhoneNumber;   // phone number with area code
    Button nextStepButton;

    CheckBox licenseCheckBox;
    private TextView licenseContentText;

    /**
     * Set to true when the activation-code screen is started and back to false in onResume. While
     * it is true, onMessage ignores replies that arrive for this screen.
     */
    private AtomicBoolean navigatedAway = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_blue_back);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            enableHomeButton(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        phoneNumberText = (TextView) findViewById(R.id.text_phone_number);
        areaCodeText = (TextView) findViewById(R.id.text_area_code);
        areaNameText = (TextView) findViewById(R.id.text_area_name);
        licenseCheckBox = (CheckBox) findViewById(R.id.accept_license_cb);
        nextStepButton = (Button) findViewById(R.id.reg_next_step_button);
        licenseContentText = (TextView) findViewById(R.id.license_content);
        licenseContentText.setOnLongClickListener(RegisterLongClickListener.create(this));

        // With no stored code, "86" is used. With a blank stored name, the default area name
        // resource is used, so both text views always show something.
        areaCode = CountryCodeActivity.getCountryCode(this.getBaseContext());
        if (areaCode == null) {
            areaCode = "86";
        }

        areaName = CountryCodeActivity.getCountryName(this.getBaseContext());
        if(CommonUtils2.isBlank(areaName)){
            areaName = this.getResources().getString(R.string.default_area_name_china);
        }

        areaCodeText.setText(String.format("+%s", areaCode));
        areaNameText.setText(areaName);

        phoneNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only when the field is non-empty and the license is
                // checked, and its text colour follows that state. A text watcher fires only on
                // edits, so onLicenseChecked checks the same rule again when the checkbox changes.
                if (!TextUtils.isEmpty(s) && licenseCheckBox.isChecked()) {
                    nextStepButton.setEnabled(true);
                    nextStepButton.setTextColor(getResources().getColor(R.color.valvirex_white));
                } else {
                    nextStepButton.setEnabled(false);
                    nextStepButton.setTextColor(getResources().getColor(R.color.white_50));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        areaCodeText.setOnClickListener(RegisterSubmitClickListener.create(this));
        areaNameText.setOnClickListener(RegisterAgreeClickListener.create(this));

        licenseCheckBox.setOnCheckedChangeListener(RegisterCheckedChangeListener.create(this));

        licenseContentText.setOnClickListener(RegisterCheckClickListener.create(this));

        nextStepButton.setOnClickListener(RegisterCancelClickListener.create(this));
    }

    /**
     * Switches the phone field to plain text input so that the "@@" separator and a server address
     * can be typed. It always returns false.
     */
    final boolean allowServerInput() {
        // Allow text input such as "number@@server" in the phone number field
        phoneNumberText.setInputType(InputType.TYPE_CLASS_TEXT);
        return false;
    }

    final void chooseCountry() {
        startActivityForResult(new Intent(this, CountryCodeActivity.class), COUNTRY_CODE_REQUEST);
    }

    final void onLicenseChecked() {
        // Same rule as the text watcher, but the text colour is left unchanged here.
        nextStepButton.setEnabled(!TextUtils.isEmpty(phoneNumberText.getText()) && licenseCheckBox.isChecked());
    }

    final void openAgreement() {
        // The agreement URL comes from UrlManager and is passed to WebPageActivity under the
        // "webpageactivity.key.url" extra.
        String url = UrlManager.getInstance().getAgreementUrl();
        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtra("webpageactivity.key.url", url);
        startActivity(intent);
    }

    final void submitPhoneNumber() {
        // "number@@server" registers the number against a custom server address
        String[] parts = phoneNumberText.getText().toString().split("@@");
        if (parts.length == 2) {
            fullPhoneNumber = "+" + areaCode + "-" + parts[0];
            String serverAddress = parts[1];
            if (serverAddress != null) {
                try {
                    // If ServerConfig throws, a toast is shown and no code is requested, but
                    // fullPhoneNumber has already been set. UrlManager is reset after the address
                    // changes, and the plain-number branch resets it too.
                    ServerConfig.setServerAddress(serverAddress);
                    UrlManager.reset();
                } catch (Exception e) {
                    Toast.makeText(this, "Server address is not valid.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            UrlManager.reset();
            fullPhoneNumber = "+" + areaCode + "-" + phoneNumberText.getText().toString();
        }
        // Both branches end with an SMS request built from the fullPhoneNumber they just set.
        requestVerificationCode("sms");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag on returning to this screen so that later replies are handled again.
        navigatedAway.set(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns a country name. Each CountryCodes entry is split on ",", with the
        // code at index 0 and the name at index 1, and names are compared after trimming. If
        // nothing matches, the earlier code and name stay and are shown again.
        if (requestCode == COUNTRY_CODE_REQUEST && resultCode == Activity.RESULT_OK) {
            String countryNameStr = data.getStringExtra("country_code_param_key");
            if (countryNameStr != null) {
                String[] countryArray = getResources().getStringArray(R.array.CountryCodes);
                for (String country : countryArray) {
                    String[] countryDetail = country.split(",");
                    if (countryDetail[1].trim().equals(countryNameStr.trim())) {
                        areaCode = countryDetail[0];
                        areaName = countryDetail[1];
                        break;
                    }
                }

                areaCodeText.setText(String.format("+%s", areaCode));
                areaNameText.setText(areaName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden only when some view has focus, because that view's window token
        // is needed for the call.
        if (null != getCurrentFocus()) {
            // Hide the soft keyboard
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (null != mInputMethodManager) {
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
        super.onDestroy();
    }

    /**
     * The button is disabled and a loading dialog shown until onMessage gets the reply. If the
     * service call throws RemoteException, both are undone at once, since no reply will come.
     */
    final void requestVerificationCode(String type) {
        // Disable the button until the server responds
        nextStepButton.setEnabled(false);
        popupDialog(R.string.loading);
        try {
            getAIDLService().sendActivationCode(fullPhoneNumber, CommonUtils.getSerialNumber(this), type);
        } catch (RemoteException e) {
            L.e(TAG, e);
            hideDialog();
            nextStepButton.setEnabled(true);
        }
    }

    private void showRegisterErrorDialog() {

        NemoPromptDialog.newInstance(getSupportFragmentManager(), RegisterSingletonPromptCallback.getInstance(), null,
                getString(R.string.dialog_alert_title), getString(R.string.register_error_4102), R.string.OK, -1);
    }

    private void showRegisterFailedDialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), RegisterSingletonPromptCallbackTwo.getInstance(), null,
                getString(R.string.title_register_failed), getString(R.string.pwd_reset_error_2035), R.string.OK, -1);
    }

    @Override
    public void onMessage(Message msg) {
        // Once the activation screen has been opened, replies are dropped until onResume clears
        // the flag.
        if (navigatedAway.get()) {
            return;
        }

        if (Msg.Business.BS_SEND_ACTIVATION_CODE_RESPONSE == msg.what) {
            hideDialog();
            // A null payload means the code was sent, so the next screen opens.
            if (msg.obj == null) {
                openActivationCodeInput();
                nextStepButton.setEnabled(true);
            } else if (msg.obj instanceof RestMessage) {
                int errorCode = ((RestMessage) msg.obj).getErrorCode();
                switch (errorCode) {
                    case 2030:
                        AlertUtil.toastText(R.string.invalid_phone_format);
                        break;
                    case 2031:
                        AlertUtil.toastText(R.string.phone_code_already_sent);
                        break;
                    case 2032:
                        AlertUtil.toastText(R.string.phone_already_reg);
                        break;
                    case 2050:
                        AlertUtil.toastText(R.string.reg_error_phonenumber_lack_0);
                        break;
                    case 2035:
                        showRegisterFailedDialog();
                        break;
                    case 4102:
                        showRegisterErrorDialog();
                        break;
                    default:
                        break;
                }
                nextStepButton.setEnabled(true);
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception ", ((Exception) msg.obj).getMessage());
                AlertUtil.toastText(R.string.http_connect_failure_exception);
            } else if (msg.arg1 == HttpURLConnection.HTTP_FORBIDDEN) {
                showRegisterErrorDialog();
            }
            // Runs for every reply of this type, whichever branch was taken, so the button
            // disabled in requestVerificationCode is always released.
            nextStepButton.setEnabled(true);
        }
    }

    private void openActivationCodeInput() {
        // fullPhoneNumber fills the first and fifth arguments; all the others are null.
        RegisterParams registerParams = new RegisterParams(fullPhoneNumber, null, null,
                null, fullPhoneNumber, null, null);

        Intent intent = new Intent(this, ActivationCodeInputActivity.class);
        intent.putExtra(REGISTER_PARAM_KEY, registerParams);
        startActivity(intent);
        // Set after the screen starts so that any later reply to this request is ignored here.
        navigatedAway.set(true);
    }

}
