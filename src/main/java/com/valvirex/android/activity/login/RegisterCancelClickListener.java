package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Cancel click listener. It reports the click to VdsAgent, then submits the phone
 * number from the next-step button.
 */
final class RegisterCancelClickListener implements View.OnClickListener {

    private final RegisterActivity activity;

    private RegisterCancelClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(RegisterActivity activity) {
        return new RegisterCancelClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.submitPhoneNumber();

    }

}
