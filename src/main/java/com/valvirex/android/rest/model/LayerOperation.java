/*
 * ORMLite row for the one stored pop-up activity. Every instance starts with id STATIC_ID, so all
 * of them share a primary key. Its copying constructor keeps only the fields needed to show the
 * pop-up and to check its time window.
 */
package com.valvirex.android.rest.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 弹出窗口广告: the pop-up operation activity. Like the welcome operation, every row shares
 * STATIC_ID, so at most one is stored.
 */
@DatabaseTable
public class LayerOperation {

    public static final long STATIC_ID = 1;

    /**
     * Set in the field initialiser, so both constructors, and ORMLite when it creates instances,
     * start from STATIC_ID.
     */
    @DatabaseField(id = true)
    private long id = STATIC_ID;
    @DatabaseField
    private String operationId;
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long expireTime;
    @DatabaseField
    private String url;
    @DatabaseField
    private String image1;
    @DatabaseField
    private boolean hasRead;

    /**
     * ORMLite reads rows through this constructor.
     */
    public LayerOperation() {
    }

    /**
     * Copies the id, start and expire times, url and image1. hasRead is not copied and stays
     * false, so a fresh copy counts as unread. Type, status, image2, frequency, clickable and the
     * display settings are dropped.
     */
    public LayerOperation(OperationActivity operationActivity) {
        operationId = operationActivity.getId();
        startTime = operationActivity.getStartTime();
        expireTime = operationActivity.getExpireTime();
        url = operationActivity.getUrl();
        image1 = operationActivity.getImage1();
    }

    public String getOperationId() {
        return operationId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getUrl() {
        return url;
    }

    public String getImage1() {
        return image1;
    }

    public boolean isHasRead() {
        return hasRead;
    }
}
