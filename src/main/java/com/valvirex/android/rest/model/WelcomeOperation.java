/*
 * Stores a welcome operation's display settings as one ORMLite table row and can pass between
 * Android components as a Parcelable. The copy constructor takes its values from an
 * OperationActivity. The id defaults to a fixed constant, so instances share one primary key
 * unless setId changes it. Parcelling writes and reads the whole object through Java
 * serialization.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * No table name is given, so ORMLite derives it from the class.
 */
@DatabaseTable
public class WelcomeOperation implements Parcelable, Serializable {
    /**
     * Default primary key for every instance built by either constructor. Any two instances left
     * at this id map to the same table row rather than separate ones.
     */
    public static final long STATIC_ID = 1;
    /**
     * Fixed so that the serialized bytes produced by writeToParcel stay readable after compatible
     * class changes. Changing the value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2659682265004941291L;

    /**
     * Marked as the id column, so this value alone decides which row a save or lookup targets.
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
    private long displayDuration;

    @DatabaseField
    private String url;

    @DatabaseField
    private String image1;

    @DatabaseField
    private String image2;

    @DatabaseField
    private int frequency;

    @DatabaseField
    private int clickable;

    @DatabaseField
    private int targetType;

    /**
     * This is the only persisted field besides id that the copy constructor leaves untouched. It
     * therefore starts at 0 on a freshly built instance and must be set separately.
     */
    @DatabaseField
    private long lastShowTime;

    /**
     * ORMLite builds instances through this no-argument constructor when reading rows, so it must
     * stay.
     */
    public WelcomeOperation() {

    }

    /**
     * Copies ten fields from operationActivity, passing getId into operationId rather than into
     * the row id. The row id remains STATIC_ID and lastShowTime remains 0. A null argument throws
     * on the first getter.
     */
    public WelcomeOperation(OperationActivity operationActivity) {
        super();
        setOperationId(operationActivity.getId());
        setStartTime(operationActivity.getStartTime());
        setExpireTime(operationActivity.getExpireTime());
        setDisplayDuration(operationActivity.getDisplayDuration());
        setUrl(operationActivity.getUrl());
        setImage1(operationActivity.getImage1());
        setImage2(operationActivity.getImage2());
        setFrequency(operationActivity.getFrequency());
        setClickable(operationActivity.getClickable());
        setTargetType(operationActivity.getTargetType());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getDisplayDuration() {
        return displayDuration;
    }

    public void setDisplayDuration(long displayDuration) {
        this.displayDuration = displayDuration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entire object as one Serializable. This works because every field is a
        // primitive or a String, and the flags argument is ignored.
        dest.writeSerializable(this);
    }

    /**
     * Reads back exactly what writeToParcel wrote, so the two must stay paired. The cast assumes
     * the stream holds a WelcomeOperation.
     */
    public static final Creator<WelcomeOperation> CREATOR = new Creator<WelcomeOperation>() {
        public WelcomeOperation createFromParcel(Parcel parcel) {
            return (WelcomeOperation) parcel.readSerializable();
        }

        // Returns an array of the requested size whose slots are all null.
        public WelcomeOperation[] newArray(int size) {
            return new WelcomeOperation[size];
        }
    };

    @Override
    public String toString() {
        return "WelcomeOperation [id=" + id + ", operationId=" + operationId + ", startTime=" + startTime
                + ", expireTime=" + expireTime + ", displayDuration=" + displayDuration + ", url=" + url + ", image1="
                + image1 + ", image2=" + image2 + ", frequency=" + frequency + ", clickable=" + clickable
                + ", targetType=" + targetType + ", lastShowTime=" + lastShowTime + "]";
    }

}
