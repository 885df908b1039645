package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Click listener bound to one activity. It reports the click to VdsAgent first, then submits the
 * typed code.
 */
final class ActivationCodeClickListener implements View.OnClickListener {

    private final ActivationCodeInputActivity activity;

    private ActivationCodeClickListener(ActivationCodeInputActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ActivationCodeInputActivity activity) {
        return new ActivationCodeClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.submitCode();

    }

}
