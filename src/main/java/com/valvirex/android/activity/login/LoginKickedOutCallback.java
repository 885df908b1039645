package com.valvirex.android.activity.login;

import com.valvirex.android.utils.AlertUtil;

final class LoginKickedOutCallback implements AlertUtil.KickedOutCallback {
    /**
     * Shared singleton: it keeps no activity reference and does nothing.
     */
    private static final LoginKickedOutCallback INSTANCE = new LoginKickedOutCallback();

    private LoginKickedOutCallback() {
    }

    public static AlertUtil.KickedOutCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onKickedOut() {
        // Nothing to do: the alert dismisses itself.
    }

}
