/*
 * ORMLite row for one promotion, keyed by its server id. It holds the text, thumbnail and activity
 * page URL, plus a read flag kept only on the device.
 */
package com.valvirex.android.rest.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 启动页广告: a promotion shown on the "me" page, opening its activity page when clicked.
 */
@DatabaseTable
public class Promotion {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String text;
    @DatabaseField
    private String thumbnail;
    @DatabaseField
    private String activityUrl;
    @DatabaseField
    private long startTime;
    /**
     * Defaults to false. setHasRead changes only this object, and the row keeps its old value
     * until the caller writes it back through ORMLite.
     */
    @DatabaseField
    private boolean hasRead;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
