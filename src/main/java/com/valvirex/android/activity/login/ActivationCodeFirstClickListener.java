package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * First click listener. It reports the click to VdsAgent, then asks for the code
 * to be sent again by SMS.
 */
final class ActivationCodeFirstClickListener implements View.OnClickListener {

    private final ActivationCodeInputActivity activity;

    private ActivationCodeFirstClickListener(ActivationCodeInputActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ActivationCodeInputActivity activity) {
        return new ActivationCodeFirstClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.resendCode();

    }

}
