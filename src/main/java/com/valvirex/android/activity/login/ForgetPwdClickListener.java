/*
 * Handles a click by first reporting it to the analytics agent and then calling the activity's
 * onSendCodeClicked; create is the only way to build one, and it binds the activity for good.
 */
package com.valvirex.android.activity.login;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ForgetPwdClickListener implements View.OnClickListener {
    private final ForgetPwdActivity activity;

    private ForgetPwdClickListener(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ForgetPwdActivity activity) {
        return new ForgetPwdClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View l_view) {
        VdsAgent.onClick(this, l_view);
        activity.onSendCodeClicked();
    }
    
}
