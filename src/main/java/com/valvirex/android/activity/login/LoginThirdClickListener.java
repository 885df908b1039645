/*
 * Handles a click by reporting it to the analytics agent and then calling the login activity's
 * openSocketSetting; the activity is fixed when create builds the listener.
 */
package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class LoginThirdClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginThirdClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(LoginActivity activity) {
        return new LoginThirdClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View l_view) {
        VdsAgent.onClick(this, l_view);
        activity.openSocketSetting();
    }

}
