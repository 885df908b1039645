/*
 * Lets the logged-in user set or re-send an email binding through the bound AIDL service. Once the
 * base class reports that the view and service are ready, the screen shows one of three states
 * from the user's profile and wires the next button. That button checks the typed address, stores
 * it as pending and calls bindEmail. The result comes back later through onMessage, which makes
 * the button clickable again and, on success, stores the pending address and shows a confirmation
 * dialog.
 */
package com.valvirex.android.activity.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.utils.CommonUtils2;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetEmailActivity extends BaseMobileActivity {

    public static final String validateSuccessAction = "VALIDATE_ENVNT_MAIL_SUCCESS";

    private static final String logTag = "SetEmailActivity";

    EditText emailInput;

    private TextView validateStateView;

    Button nextButton;

    /**
     * Captured when the request is sent, so the success handler stores the address that was
     * submitted even if the field is edited while waiting.
     */
    String pendingEmail = "";

    /**
     * At most one progress dialog is held, because popupDialog dismisses the old one before
     * replacing it.
     */
    private ProgressDialog progressDialog;

    IServiceAIDL service;

    /**
     * Starts true and is cleared only when the profile has no email; it chooses the text of the
     * confirmation dialog.
     */
    private boolean resetHintEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onViewAndServiceReady(IServiceAIDL serviceAIDL) {
        // Kept for the later remote calls in the click handler and in onMessage, so it must be set
        // before either can run.
        service = serviceAIDL;
        setContentView(R.layout.jalrovik_activity_set_email);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        emailInput = (EditText)findViewById(R.id.email_address);
        validateStateView = (TextView)findViewById(R.id.email_validate_state);
        nextButton = (Button)findViewById(R.id.set_email_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 效验邮箱正确性
                if (!isValidEmail(emailInput.getText().toString())) {
                    AlertUtil.toastText(R.string.jalrovik_set_email_error_email_address);
                    return;
                }
                try {
                    // Disabled before the remote call so repeated taps send no second request;
                    // onMessage enables it again when the response arrives.
                    nextButton.setClickable(false);
                    pendingEmail = emailInput.getText().toString();
                    getAIDLService().bindEmail(new BindEmailParam(service.getLoginUser().getCellPhone(),emailInput.getText().toString()));
                } catch (RemoteException e) {
                    // Either getLoginUser or bindEmail threw, so the button is enabled again here
                    // to allow a retry.
                    nextButton.setClickable(true);
                    AlertUtil.toastText("can not get user info");
                }
            }
        });


        // There are three states. With no email, the reset hint is off and the button is
        // relabeled. With a validated email, the field is filled and the button keeps its label.
        // With an unvalidated email, the field is filled and the button is relabeled. On
        // RemoteException the layout defaults stay.
        try {
            UserProfile userProfile = service.getLoginUser();
            // 没有邮箱
            if(CommonUtils2.isBlank(userProfile.getEmail())) {
                resetHintEnabled = false;
                validateStateView.setText(getResources().getString(R.string.jalrovik_set_email_state_not_set));
                nextButton.setText(getResources().getString(R.string.action_settings));
            } else {
                // 有邮箱
                // 邮箱验证过，
                if(userProfile.isValidate()) {
                    emailInput.setText(userProfile.getEmail());
                    validateStateView.setText(getResources().getString(R.string.jalrovik_set_email_state_complete));
                } else {
                    // 邮箱未效验
                    emailInput.setText(userProfile.getEmail());
                    nextButton.setText(getResources().getString(R.string.jalrovik_set_email_dialog_title));
                    validateStateView.setText(getResources().getString(R.string.jalrovik_set_email_state_not_validate));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public  void popupDialog(final int message) {
        // This int overload resolves the string resource and uses an empty title.
        popupDialog("", getResources().getString(message));
    }

    @Override
    public void popupDialog(final CharSequence title, final CharSequence message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Not cancelable and given no cancel listener, so the user cannot dismiss it with back or
        // an outside touch.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
        // GrowingIO tracking of the shown dialog
        boolean tracked = false;
        if (VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(progressDialog);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) progressDialog);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) progressDialog);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) progressDialog);
        }
    }


    private void showBindEmailDialog(boolean resetHintEnabled) {
        final Dialog dialog = new Dialog(this, R.style.bind_email_dialog);
        View rootView = getLayoutInflater().inflate(R.layout.set_email_dialog_layout,   null);
        TextView text = (TextView)rootView.findViewById(R.id.set_email_dialog_text);
        // When false, the layout's own text stays, so a first binding and a re-binding show
        // different wording.
        if(resetHintEnabled) {
            text.setText(R.string.jalrovik_set_email_dialog_email_text_reset_hint);
        }
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Centers the dialog window on screen instead of using the default position.
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        rootView.findViewById(R.id.bind_email_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.show();
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
    }



    /**
     * @param strEmail
     * @return true if strEmail is a valid email address
     */
    private boolean isValidEmail(String strEmail) {
        String strPattern = "^[a-zA-Z0-9_-][+.a-zA-Z0-9_-]*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        //通过正则校验
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }



    @Override
    protected void onMessage(Message msg) {
        if (Msg.Business.BS_BIND_EMAIL_RESPONSE == msg.what) {
            L.i(logTag, "on bind email response, code is " + msg.arg1);
            // Enabled again for every response code, whether the request succeeded or not.
            nextButton.setClickable(true);
            // A 500 code is only logged, and the user sees no message.
            if (msg.arg1 == 500) {
                L.e(logTag, "on bind email error");
            } else {
                if (msg.arg1 == 200) {
                    try {
                        // Stores the submitted address with the status flag false; a
                        // RemoteException is printed and the dialog is still shown.
                        service.updateBindEmailStatus(pendingEmail, false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    showBindEmailDialog(resetHintEnabled);
                } else {
                    // Any other code is expected to carry a RestMessage in obj. The two checks are
                    // independent, and error codes other than these two give no feedback.
                    RestMessage restMessage = (RestMessage) msg.obj;
                    if (restMessage.getErrorCode() == 600001) {
                        AlertUtil.toastText(R.string.jalrovik_set_email_reponse_email_exist);
                    }
                    if (restMessage.getErrorCode() == 8000017) {
                        AlertUtil.toastText(R.string.jalrovik_set_email_reponse_set_phone);
                    }

                }
            }
        }
    }
}
