package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * Stateless singleton; confirming the dialog only calls a static method on the login activity.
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
        LoginActivity.onFirstDialogConfirmed();
    }

}
