package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Submit click listener. It reports the click to VdsAgent, then opens the country code
 * list from the area code.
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
        activity.chooseCountry();

    }

}
