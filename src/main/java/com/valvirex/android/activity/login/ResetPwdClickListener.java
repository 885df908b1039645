package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Click listener bound to one activity. It reports the click to VdsAgent, then submits the new
 * password.
 */
final class ResetPwdClickListener implements View.OnClickListener {

    private final ResetPwdActivity activity;

    private ResetPwdClickListener(ResetPwdActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ResetPwdActivity activity) {
        return new ResetPwdClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.submitNewPassword();

    }

}
