package com.valvirex.android.activity.login;

import android.view.View;

/**
 * Long-click listener with no VdsAgent call. It lets the phone field take
 * "number@@server" and leaves the long click unconsumed.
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
        return activity.allowServerInput();
    }

}
