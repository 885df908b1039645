package com.valvirex.android.rest.model;

/**
 * One notification event: its type names the event, its content is a JSON string whose shape
 * depends on the type.
 */
public class NotificationRest {
    private String type;
    private String content;
    private long timestamp;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
