package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click only closes
 * the dialog.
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
        // Nothing to do: the dialog closes itself.
    }

}
