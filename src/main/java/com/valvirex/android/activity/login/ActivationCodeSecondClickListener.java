package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Second click listener. It reports the click to VdsAgent, then passes the bound activity and the
 * view to ActivationCodeInputActivity.access$4900.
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
        ActivationCodeInputActivity.access$4900(activity, view);

    }

}
