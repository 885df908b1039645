package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * One shared instance for all dialogs, since it holds no state; it only closes the dialog.
 */
final class LoginSecondDialogCallback implements NemoPromptDialog.DialogCallback {
    private static final LoginSecondDialogCallback INSTANCE = new LoginSecondDialogCallback();

    private LoginSecondDialogCallback() {
    }

    public static NemoPromptDialog.DialogCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onButtonClicked() {
        // Nothing to do: the dialog closes itself.
    }

}
