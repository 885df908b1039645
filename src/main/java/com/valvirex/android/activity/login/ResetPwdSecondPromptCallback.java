package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Callback bound to one ResetPwdActivity. A button click asks for the code by
 * voice call.
 */
final class ResetPwdSecondPromptCallback implements NemoPromptDialog.DialogCallback {

    private final ResetPwdActivity activity;

    private ResetPwdSecondPromptCallback(ResetPwdActivity activity) {
        this.activity = activity;
    }

    public static NemoPromptDialog.DialogCallback create(ResetPwdActivity activity) {
        return new ResetPwdSecondPromptCallback(activity);
    }

    @Override
    public void onButtonClicked() {
        activity.requestIvrCode();
    }

}
