package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * ActivationCodeInputActivity.access$5400, which takes no activity.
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
         ActivationCodeInputActivity.access$5400();
    }

}
