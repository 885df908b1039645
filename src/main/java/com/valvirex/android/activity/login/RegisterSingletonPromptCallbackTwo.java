package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * RegisterActivity.access$5500, which takes no activity.
 */
final class RegisterSingletonPromptCallbackTwo implements NemoPromptDialog.DialogCallback {

    private static final RegisterSingletonPromptCallbackTwo INSTANCE = new RegisterSingletonPromptCallbackTwo();

    private RegisterSingletonPromptCallbackTwo() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
         RegisterActivity.access$5500();
    }

}
