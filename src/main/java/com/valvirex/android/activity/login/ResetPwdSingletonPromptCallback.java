package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * ResetPwdActivity.access$6300, which takes no activity.
 */
final class ResetPwdSingletonPromptCallback implements NemoPromptDialog.DialogCallback {

    private static final ResetPwdSingletonPromptCallback INSTANCE = new ResetPwdSingletonPromptCallback();

    private ResetPwdSingletonPromptCallback() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
         ResetPwdActivity.access$6300();
    }

}
