package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

final class ForgetPwdFirstDialogCallback implements NemoPromptDialog.DialogCallback {
    /**
     * Stateless, so one shared instance serves every dialog; the target method is static.
     */
    private static final ForgetPwdFirstDialogCallback INSTANCE = new ForgetPwdFirstDialogCallback();

    private ForgetPwdFirstDialogCallback() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onButtonClicked() {
        ForgetPwdActivity.onResetErrorConfirmed();
    }

}
