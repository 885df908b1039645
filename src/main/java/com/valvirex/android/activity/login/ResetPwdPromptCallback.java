package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Callback bound to one ResetPwdActivity. A button click asks for the code by
 * voice call.
 */
final class ResetPwdPromptCallback implements NemoPromptDialog.DialogCallback {

    private final ResetPwdActivity activity;

    private ResetPwdPromptCallback(ResetPwdActivity activity) {
        this.activity = activity;
    }

    public static NemoPromptDialog.DialogCallback create(ResetPwdActivity activity) {
        return new ResetPwdPromptCallback(activity);
    }

    @Override
    public void onButtonClicked() {
        activity.requestIvrCode();
    }

}
