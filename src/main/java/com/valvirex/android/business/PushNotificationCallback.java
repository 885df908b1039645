package com.valvirex.android.business;

/**
 * Told by PushNotificationKeeper when a push service hands out its token.
 */
public interface PushNotificationCallback {

    void registerSuccess(String token);
}
