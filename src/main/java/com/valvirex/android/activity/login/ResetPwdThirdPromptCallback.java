package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Callback bound to one ResetPwdActivity. A button click hides the keyboard
 * and leaves the screen.
 */
final class ResetPwdThirdPromptCallback implements NemoPromptDialog.DialogCallback {

    private final ResetPwdActivity activity;

    private ResetPwdThirdPromptCallback(ResetPwdActivity activity) {
        this.activity = activity;
    }

    public static NemoPromptDialog.DialogCallback create(ResetPwdActivity activity) {
        return new ResetPwdThirdPromptCallback(activity);
    }

    @Override
    public void onButtonClicked() {
        activity.leave();
    }

}
