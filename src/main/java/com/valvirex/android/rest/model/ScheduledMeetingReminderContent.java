package com.valvirex.android.rest.model;

/**
 * Push of subtype 26: a scheduled meeting, as JSON in its request content.
 */
public class ScheduledMeetingReminderContent extends NoPersistentNotificationContent {
}
