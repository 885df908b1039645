package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Click listener for the area code; it reports the click to the analytics agent, then opens the
 * country code list.
 */
final class ForgetPwdSecondClickListener implements View.OnClickListener {
    private final ForgetPwdActivity activity;

    private ForgetPwdSecondClickListener(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ForgetPwdActivity activity) {
        return new ForgetPwdSecondClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View l_view) {
        VdsAgent.onClick(this, l_view);
        activity.chooseCountry();
    }
}
