package com.valvirex.android.rest.model;

/**
 * Push of subtype 10: a plain text shown as a notification.
 */
public class PeibanNotificationContent extends NonPersistentNotificationContent {

    private String content;

    public String getContent() {
        return content;
    }
}
