package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * RegisterActivity.access$5400, which takes no activity.
 */
final class RegisterSingletonPromptCallback implements NemoPromptDialog.DialogCallback {

    private static final RegisterSingletonPromptCallback INSTANCE = new RegisterSingletonPromptCallback();

    private RegisterSingletonPromptCallback() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
        RegisterActivity.access$5400();
    }

}
