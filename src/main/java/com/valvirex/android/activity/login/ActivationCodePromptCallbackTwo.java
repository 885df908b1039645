package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Callback bound to one ActivationCodeInputActivity. A button click asks for the code by
 * voice call.
 */
final class ActivationCodePromptCallbackTwo implements NemoPromptDialog.DialogCallback {

    private final ActivationCodeInputActivity activity;

    private ActivationCodePromptCallbackTwo(ActivationCodeInputActivity activity) {
        this.activity = activity;
    }

    public static NemoPromptDialog.DialogCallback create(ActivationCodeInputActivity activity) {
        return new ActivationCodePromptCallbackTwo(activity);
    }

    @Override
    public void onButtonClicked() {
        activity.requestIvrCode();
    }

}
