package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Check click listener. It reports the click to VdsAgent, then opens the user agreement
 * page.
 */
final class RegisterCheckClickListener implements View.OnClickListener {

    private final RegisterActivity activity;

    private RegisterCheckClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(RegisterActivity activity) {
        return new RegisterCheckClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.openAgreement();

    }

}
