package com.valvirex.android.activity.login;

import com.valvirex.android.utils.AlertUtil;

final class LoginKickedOutCallback implements AlertUtil.KickedOutCallback {
    /**
     * Shared singleton: it keeps no activity reference and calls a static handler.
     */
    private static final LoginKickedOutCallback INSTANCE = new LoginKickedOutCallback();

    private LoginKickedOutCallback() {
    }

    public static AlertUtil.KickedOutCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onKickedOut() {
        LoginActivity.handleKickedOut();
    }

}
