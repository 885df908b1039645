package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Callback bound to one ActivationCodeInputActivity. A button click passes that activity to
 * ActivationCodeInputActivity.access$5200.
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
        ActivationCodeInputActivity.access$5200(activity);
    }

}
