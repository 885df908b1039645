package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless callback shared as a single instance. A button click calls
 * ActivationCodeInputActivity.access$5500, which takes no activity.
 */
final class ActivationCodeSingletonPromptCallbackTwo implements NemoPromptDialog.DialogCallback {

    private static final ActivationCodeSingletonPromptCallbackTwo INSTANCE = new ActivationCodeSingletonPromptCallbackTwo();

    private ActivationCodeSingletonPromptCallbackTwo() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onButtonClicked() {
         ActivationCodeInputActivity.access$5500();
    }

}
