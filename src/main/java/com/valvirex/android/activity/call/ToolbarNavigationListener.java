/*
 * Click listener that reports each click to VdsAgent and then passes the clicked view to the given
 * Toolbar's onToolbarClick; instances come from create.
 */
package com.valvirex.android.activity.call;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ToolbarNavigationListener implements View.OnClickListener {

    private final Toolbar toolbar;

    private ToolbarNavigationListener(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public static View.OnClickListener create(Toolbar toolbar) {
        return new ToolbarNavigationListener(toolbar);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        toolbar.onToolbarClick(v);
    }
}
