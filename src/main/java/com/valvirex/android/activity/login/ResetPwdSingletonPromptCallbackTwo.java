package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * ResetPwdActivity.access$6200, which takes no activity.
 */
final class ResetPwdSingletonPromptCallbackTwo implements NemoPromptDialog.DialogCallback {

    private static final ResetPwdSingletonPromptCallbackTwo INSTANCE = new ResetPwdSingletonPromptCallbackTwo();

    private ResetPwdSingletonPromptCallbackTwo() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
         ResetPwdActivity.access$6200();
    }

}
