package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * ResetPwdActivity.access$6100, which takes no activity.
 */
final class ResetPwdSingletonPromptCallbackThree implements NemoPromptDialog.DialogCallback {

    private static final ResetPwdSingletonPromptCallbackThree INSTANCE = new ResetPwdSingletonPromptCallbackThree();

    private ResetPwdSingletonPromptCallbackThree() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
         ResetPwdActivity.access$6100();
    }

}
