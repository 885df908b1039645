package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Second click listener. It reports the click to VdsAgent, then offers the code by
 * voice call.
 */
final class ActivationCodeSecondClickListener implements View.OnClickListener {

    private final ActivationCodeInputActivity activity;

    private ActivationCodeSecondClickListener(ActivationCodeInputActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ActivationCodeInputActivity activity) {
        return new ActivationCodeSecondClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.offerIvr();

    }

}
