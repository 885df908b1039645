/*
 * Handles a click by recording it with the analytics agent and then dismissing the dialog given to
 * create; each instance serves exactly one dialog for its whole life.
 */
package com.valvirex.android.activity.login;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Holds the dialog, not the activity, and dismisses it on a click.
 */
final class LoginDialogClickListener implements View.OnClickListener {
    private final Dialog dialog;

    private LoginDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(Dialog dialog) {
        return new LoginDialogClickListener(dialog);
    }

    @Override
    @Instrumented
    public void onClick(View l_v) {
        VdsAgent.onClick(this, l_v);
        // Dismissal comes after the analytics call, so the click is recorded even when the dialog
        // closes.
        dialog.dismiss();
    }

}
