package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Second click listener. It reports the click to VdsAgent, then asks for the code
 * to be sent again by SMS.
 */
final class ResetPwdSecondClickListener implements View.OnClickListener {

    private final ResetPwdActivity activity;

    private ResetPwdSecondClickListener(ResetPwdActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ResetPwdActivity activity) {
        return new ResetPwdSecondClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.resendCode();

    }

}
