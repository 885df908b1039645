package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * ActivationCodeInputActivity.access$5300, which takes no activity.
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
         ActivationCodeInputActivity.access$5300();
    }

}
