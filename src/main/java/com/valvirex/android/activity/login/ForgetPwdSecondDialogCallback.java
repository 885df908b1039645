package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Holds no activity reference, so one shared instance is reused; confirming only closes the
 * dialog.
 */
final class ForgetPwdSecondDialogCallback implements NemoPromptDialog.DialogCallback {
    private static final ForgetPwdSecondDialogCallback INSTANCE = new ForgetPwdSecondDialogCallback();

    private ForgetPwdSecondDialogCallback() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onButtonClicked() {
        // Nothing to do: the dialog closes itself.
    }

}
