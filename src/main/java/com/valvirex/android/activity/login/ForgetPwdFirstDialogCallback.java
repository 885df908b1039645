package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

final class ForgetPwdFirstDialogCallback implements NemoPromptDialog.DialogCallback {
    /**
     * Stateless, so one shared instance serves every dialog.
     */
    private static final ForgetPwdFirstDialogCallback INSTANCE = new ForgetPwdFirstDialogCallback();

    private ForgetPwdFirstDialogCallback() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onButtonClicked() {
        // Nothing to do: the dialog closes itself.
    }

}
