package com.valvirex.android.activity.login;

import com.valvirex.android.view.dialog.NemoPromptDialog;

/**
 * One shared instance for all dialogs, since it holds no state and calls a static handler.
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
        LoginActivity.onSecondDialogConfirmed();
    }

}
