package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Holds no activity reference, so one shared instance is reused; confirmation goes to a static
 * method.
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
        ForgetPwdActivity.onResetFailedConfirmed();
    }

}
