package com.valvirex.android.activity.login;

import android.view.View;

/**
 * Long-click listener with no VdsAgent call. The boolean from RegisterActivity.access$4800 is
 * returned unchanged and decides whether the long click is consumed.
 */
final class RegisterLongClickListener implements View.OnLongClickListener {

    private final RegisterActivity activity;

    private RegisterLongClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public static View.OnLongClickListener create(RegisterActivity activity) {
        return new RegisterLongClickListener(activity);
    }

    @Override
    public boolean onLongClick(View view) {
        return RegisterActivity.access$4800(activity, view);
    }

}
