package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click only closes
 * the dialog.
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
        // Nothing to do: the dialog closes itself.
    }

}
