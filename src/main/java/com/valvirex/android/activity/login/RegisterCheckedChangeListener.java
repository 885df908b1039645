package com.valvirex.android.activity.login;

import android.widget.CompoundButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Reports each checked-state change to VdsAgent, then forwards the bound activity, the button and
 * its new state to RegisterActivity.access$5100.
 */
final class RegisterCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final RegisterActivity activity;

    private RegisterCheckedChangeListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public static CompoundButton.OnCheckedChangeListener create(RegisterActivity activity) {
        return new RegisterCheckedChangeListener(activity);
    }

    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        RegisterActivity.access$5100(activity, buttonView, isChecked);

    }

}
