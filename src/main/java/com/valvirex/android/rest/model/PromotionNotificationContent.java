package com.valvirex.android.rest.model;

/**
 * Push of subtype 15: the promotion list, as JSON in its request content.
 */
public class PromotionNotificationContent extends NoPersistentNotificationContent {
}
