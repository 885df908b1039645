package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click only closes
 * the dialog.
 */
final class ActivationCodeSingletonPromptCallbackFour implements NemoPromptDialog.DialogCallback {

    private static final ActivationCodeSingletonPromptCallbackFour INSTANCE = new ActivationCodeSingletonPromptCallbackFour();

    private ActivationCodeSingletonPromptCallbackFour() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
        // Nothing to do: the dialog closes itself.
    }

}
