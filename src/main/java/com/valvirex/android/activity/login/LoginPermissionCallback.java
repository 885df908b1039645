/*
 * Passes the pass flag from PermissionUtils straight to the login activity's onPermissionResult,
 * for true and false alike; create binds the callback to one activity.
 */
package com.valvirex.android.activity.login;

import com.valvirex.android.utils.PermissionUtils;

final class LoginPermissionCallback implements PermissionUtils.PermissionRequestCallback {
    private final LoginActivity activity;

    private LoginPermissionCallback(LoginActivity activity) {
        this.activity = activity;
    }

    public static PermissionUtils.PermissionRequestCallback create(LoginActivity activity) {
        return new LoginPermissionCallback(activity);
    }

    @Override
    public void onResult(boolean pass) {
        activity.onPermissionResult(pass);
    }

}
