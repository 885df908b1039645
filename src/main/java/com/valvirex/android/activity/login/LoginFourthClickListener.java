/*
 * Handles a click by reporting it to the analytics agent and then calling the login activity's
 * openAnonymousAttend; each instance keeps the activity it was created with.
 */
package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class LoginFourthClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginFourthClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(LoginActivity activity) {
        return new LoginFourthClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View l_view) {
        VdsAgent.onClick(this, l_view);
        activity.openAnonymousAttend();
    }

}
