/*
 * Lets the user set a new password, using an old password handed over by the launching screen in
 * the KEY_OLD_PWD extra. onCreate wires the views, and the complete button is enabled only while
 * the first password field is non-empty. A click runs submitNewPassword, which checks the input
 * locally and then sends the change request through the AIDL service. The reply arrives later in
 * onMessage, which hides the loading dialog and then either finishes on success or shows a toast
 * chosen by the server error code.
 */
package com.valvirex.android.activity.login;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class InputChangedPwdActivity extends BaseMobileActivity {
    /**
     * Intent extra key. The caller must put the old password string under it, or onCreate throws.
     */
    public static final String KEY_OLD_PWD = "InputChangedPwdActivity.KEY_OLD_PWD";
    private EditText pwdInput;
    private EditText confirmPwdInput;

    private Button completeButton;
    private String oldPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_changed_password);

        pwdInput = (EditText)findViewById(R.id.text_input_pwd);
        confirmPwdInput = (EditText)findViewById(R.id.text_confirm_pwd);
        completeButton = (Button)findViewById(R.id.complete_button);
        oldPwd = getIntent().getStringExtra(KEY_OLD_PWD);
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the first field drives the button; the confirm field is compared only on
                // submit. Typing also re-enables the button after a request has disabled it.
                completeButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This check runs before the click listener is attached, so a missing old password stops
        // the screen before any request can be sent.
        if (oldPwd == null) {
            throw new IllegalStateException("you must set oldPwd.");
        }
        completeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO agent, then handles it.
                VdsAgent.onClick(this, v);
                submitNewPassword();
            }
        });
    }

    private void submitNewPassword() {
        String newPwd = pwdInput.getText().toString();
        // The checks run in order and the first failure shows its toast and returns without a
        // request. For example, "abc12345" against "abc12346" passes this format check if
        // CheckUtil accepts it, then fails the equality check below.
        if (!CheckUtil.checkPassword(newPwd)) {
            AlertUtil.toastText(R.string.prompt_for_new_pwd_invalid);
            return;
        }
        String confirmPwd = confirmPwdInput.getText().toString();
        if (!newPwd.equals(confirmPwd)) {
            AlertUtil.toastText(R.string.prompt_for_check_duplicate_input);
            return;
        }
        try {
            // The call only sends the request. The result comes back as a BS_CHANGE_PWD_RESPONSE
            // message to onMessage.
            getAIDLService().changePassword(
                    oldPwd,
                    newPwd);
            // The dialog and the disabled button follow only a send that did not throw, so a
            // RemoteException leaves the button usable and shows no dialog.
            popupDialog(R.string.loading);
            completeButton.setEnabled(false);
        } catch (RemoteException e) {
            L.e("failure when sending the password change request.", e);
        }
    }

    @Override
    public void onMessage(Message inMessage) {
        // 4083: result of the password change request
        if (inMessage.what == Msg.Business.BS_CHANGE_PWD_RESPONSE) {
            hideDialog();
            // arg1 carries the status: 200 means success and 400 means a RestMessage with an error
            // code in obj.
            if (inMessage.arg1 == 200) {
                AlertUtil.toastText(R.string.prompt_for_changed_pwd_succeed);
                finish();
            } else if (inMessage.arg1 == 400) {

                // Error codes other than the three below, or a null obj, close the dialog and show
                // no toast.
                RestMessage restMessage = (RestMessage)inMessage.obj;
                if (restMessage != null) {

                    if (restMessage.getErrorCode() == 2014) {
                        AlertUtil.toastText(R.string.prompt_for_new_pwd_invalid);
                    } else if (restMessage.getErrorCode() == 4101) {
                        AlertUtil.toastText(R.string.prompt_for_new_pwd_4101);
                    } else if (restMessage.getErrorCode() == 3080) {
                        AlertUtil.toastText(R.string.jalrovik_custom_password_unsuitable);
                    }
                }

            } else if (inMessage.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception)inMessage.obj);
                // Re-enables the button only for the exception reply, so the user can try again.
                completeButton.setEnabled(true);
            }
        }
    }
}
