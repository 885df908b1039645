package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Callback bound to one ResetPwdActivity. A button click passes that activity to
 * ResetPwdActivity.access$5700.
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
        ResetPwdActivity.access$5700(activity);
    }

}
