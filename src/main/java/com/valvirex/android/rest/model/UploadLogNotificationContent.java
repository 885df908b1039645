package com.valvirex.android.rest.model;

/**
 * Push of subtype 2: asks for the logs; its request id names the upload.
 */
public class UploadLogNotificationContent extends NoPersistentNotificationContent {
}
