package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click only closes
 * the dialog.
 */
final class ActivationCodeSingletonPromptCallbackThree implements NemoPromptDialog.DialogCallback {

    private static final ActivationCodeSingletonPromptCallbackThree INSTANCE = new ActivationCodeSingletonPromptCallbackThree();

    private ActivationCodeSingletonPromptCallbackThree() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
        // Nothing to do: the dialog closes itself.
    }

}
