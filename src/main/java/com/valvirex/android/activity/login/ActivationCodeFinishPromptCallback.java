/*
 * Dialog callback that closes the screen: create binds a new instance to one
 * ActivationCodeInputActivity, and each button click calls finish on that activity.
 */
package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

final class ActivationCodeFinishPromptCallback implements NemoPromptDialog.DialogCallback {

    private final ActivationCodeInputActivity activity;

    private ActivationCodeFinishPromptCallback(ActivationCodeInputActivity activity) {
        this.activity = activity;
    }

    public static NemoPromptDialog.DialogCallback create(ActivationCodeInputActivity activity) {
        return new ActivationCodeFinishPromptCallback(activity);
    }

    @Override
    public void onButtonClicked() {
        activity.finish();
    }

}
