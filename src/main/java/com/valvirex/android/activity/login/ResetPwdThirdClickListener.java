package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Third click listener. It reports the click to VdsAgent, then offers the code by
 * voice call.
 */
final class ResetPwdThirdClickListener implements View.OnClickListener {

    private final ResetPwdActivity activity;

    private ResetPwdThirdClickListener(ResetPwdActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ResetPwdActivity activity) {
        return new ResetPwdThirdClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.offerIvr();

    }

}
