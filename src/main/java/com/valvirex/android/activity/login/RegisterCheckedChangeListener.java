/*
 * Passes a compound button's checked changes to one RegisterActivity, one new instance per create
 * call. onLicenseChecked is called with no arguments, so the isChecked value reaches only
 * VdsAgent.
 */
package com.valvirex.android.activity.login;

import android.widget.CompoundButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Reports each checked-state change to VdsAgent, then lets the activity update its
 * next button.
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
        // Tracking runs before the activity callback, so VdsAgent records the change even if
        // onLicenseChecked throws.
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        activity.onLicenseChecked();

    }

}
