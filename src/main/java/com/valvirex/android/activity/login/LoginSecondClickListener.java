/*
 * Handles a click by reporting it to the analytics agent and then calling the login activity's
 * openSetServer; create ties the listener to that activity.
 */
package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class LoginSecondClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginSecondClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(LoginActivity activity) {
        return new LoginSecondClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View l_view) {
        VdsAgent.onClick(this, l_view);
        activity.openSetServer();
    }
    
}
