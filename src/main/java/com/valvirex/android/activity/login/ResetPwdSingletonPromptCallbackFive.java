package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * ResetPwdActivity.access$5900, which takes no activity.
 */
final class ResetPwdSingletonPromptCallbackFive implements NemoPromptDialog.DialogCallback {

    private static final ResetPwdSingletonPromptCallbackFive INSTANCE = new ResetPwdSingletonPromptCallbackFive();

    private ResetPwdSingletonPromptCallbackFive() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
         ResetPwdActivity.access$5900();
    }

}
