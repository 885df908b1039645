package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * ResetPwdActivity.access$6000, which takes no activity.
 */
final class ResetPwdSingletonPromptCallbackFour implements NemoPromptDialog.DialogCallback {

    private static final ResetPwdSingletonPromptCallbackFour INSTANCE = new ResetPwdSingletonPromptCallbackFour();

    private ResetPwdSingletonPromptCallbackFour() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
         ResetPwdActivity.access$6000();
    }

}
