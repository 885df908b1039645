package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click only closes
 * the dialog.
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
        // Nothing to do: the dialog closes itself.
    }

}
