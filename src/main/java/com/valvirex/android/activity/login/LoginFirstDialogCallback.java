package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless singleton; confirming only closes the dialog.
 */
final class LoginFirstDialogCallback implements NemoPromptDialog.DialogCallback {
    private static final LoginFirstDialogCallback INSTANCE = new LoginFirstDialogCallback();

    private LoginFirstDialogCallback() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onButtonClicked() {
        // Nothing to do: the dialog closes itself.
    }

}
