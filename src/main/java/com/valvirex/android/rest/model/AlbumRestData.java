/*
 * Read-only album as the server lists it. There are no setters, so its values come only from
 * deserialisation.
 */
package com.valvirex.android.rest.model;

import java.util.List;

/**
 * An album of a circle as the server lists it.
 */
public class AlbumRestData {
    private String recordid;
    private String channel;
    private long operator;
    /**
     * Reported separately from items, and nothing here ties it to items.size().
     */
    private long count;
    private long timestamp;
    private List<AlbumItem> items;

    public String getRecordid() {
        return recordid;
    }

    public String getChannel() {
        return channel;
    }

    public long getOperator() {
        return operator;
    }

    public long getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<AlbumItem> getItems() {
        return items;
    }
}
