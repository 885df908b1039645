package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Submit click listener. It reports the click to VdsAgent, then passes the bound activity and the
 * view to RegisterActivity.access$4900.
 */
final class RegisterSubmitClickListener implements View.OnClickListener {

    private final RegisterActivity activity;

    private RegisterSubmitClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(RegisterActivity activity) {
        return new RegisterSubmitClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        RegisterActivity.access$4900(activity, view);

    }

}
