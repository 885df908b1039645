/*
 * Describes a recording entry as an ORMLite row keyed by favoriteId, with a second id kept as the
 * file id. It is built either empty or copied from a KeyNemoEvent, which also stamps the current
 * time into timestamp. Fields the event does not supply, such as monthLabel, deviceName,
 * startTimeText, publicID and meetingRoomId, are set only through their setters. durationString,
 * httpThumbnail and labelType are not columns, so they live only in memory and in parcels. The
 * *_FIELD constants name columns for queries.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class VodFile implements Parcelable, Serializable {

    /**
     * Fixes the serialized form used by writeToParcel and CREATOR; if the field layout changes
     * without a matching value here, reading parcels written with another layout can fail.
     */
    private static final long serialVersionUID = -8455847146063921918L;

    /**
     * The primary key, assigned by the caller rather than generated; two objects with the same
     * favoriteId address the same row.
     */
    @DatabaseField(id = true)
    private long favoriteId;

    /**
     * Separate from the key, and read or written only through getFileId and setFileId.
     */
    @DatabaseField
    private long id;

    @DatabaseField
    private long author;

    @DatabaseField
    private long device;

    @DatabaseField
    private long operator;

    @DatabaseField
    private String thumbnail;

    @DatabaseField
    private String recordingId;

    @DatabaseField
    private int seqId;

    @DatabaseField
    private boolean endTag;

    @DatabaseField
    private long duration;

    @DatabaseField
    private long startTime;

    @DatabaseField
    private long endTime;

    @DatabaseField
    private long type;

    @DatabaseField
    private String fileName;

    @DatabaseField
    private String monthLabel;
    
    @DatabaseField
    private String deviceName;

    @DatabaseField
    private String startTimeText;

    @DatabaseField
    private int state;
    
    @DatabaseField
    private String publicID;
    
    @DatabaseField
    private String cryptoKey;
    
    /**
     * Not a column, so it is filled only through its setter and is null after the row is read
     * back; httpThumbnail below behaves the same way.
     */
    private String durationString;
    
    private String httpThumbnail;

    /**
     * Defaults to true for objects built empty; the KeyNemoEvent constructor overwrites it with
     * the event's value.
     */
    @DatabaseField
    private boolean openToCircle = true;

    /**
     * 标签类型
     */
    private LabelType labelType;

    @DatabaseField
    private String displayName;

    @DatabaseField
    private long timestamp;
    
    /**
     * Not copied from the event, so a VodFile built from one starts unread (false) until
     * setHasRead is called.
     */
    @DatabaseField
    private boolean hasRead;
    
    @DatabaseField
    private String meetingRoomId;
    
    public VodFile() {

    }
    
    /**
     * Copies the event's fields through the setters and sets timestamp to the current time in
     * milliseconds, so two objects built from the same event at different moments differ only in
     * timestamp. keyNemoEvent must be non-null.
     */
    public VodFile(KeyNemoEvent keyNemoEvent) {
        this.setFavoriteId(keyNemoEvent.getFavoriteId());
        this.setAuthor(keyNemoEvent.getAuthor());
        this.setDevice(keyNemoEvent.getDevice());
        this.setDuration(keyNemoEvent.getDuration());
        this.setEndTag(keyNemoEvent.isEndTag());
        this.setEndTime(keyNemoEvent.getEndTime());
        this.setFileName(keyNemoEvent.getFileName());
        // The event's id becomes the file id, not the key; the key comes from getFavoriteId above.
        this.setFileId(keyNemoEvent.getId());
        this.setRecordingId(keyNemoEvent.getRecordingId());
        this.setSeqId(keyNemoEvent.getSeqId());
        this.setStartTime(keyNemoEvent.getStartTime());
        this.setThumbnail(keyNemoEvent.getThumbnail());
        this.setType(keyNemoEvent.getType());
        this.setState(keyNemoEvent.getState());
        this.setCryptoKey(keyNemoEvent.getCryptoKey());
        this.setDisplayName(keyNemoEvent.getDisplayName());
        this.setOperator(keyNemoEvent.getOperator());
        this.setOpenToCircle(keyNemoEvent.isOpenToCircle());
        // Local creation time, not a value taken from the event.
        this.setTimestamp(System.currentTimeMillis());
    }

    public long getFileId() {
        return id;
    }

    public void setFileId(long id) {
        this.id = id;
    }

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public long getAuthor() {
        return author;
    }

    public void setAuthor(long author) {
        this.author = author;
    }

    public long getDevice() {
        return device;
    }

    public void setDevice(long device) {
        this.device = device;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public boolean isEndTag() {
        return endTag;
    }

    public void setEndTag(boolean endTag) {
        this.endTag = endTag;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMonthLabel() {
        return monthLabel;
    }

    public void setMonthLabel(String monthLabel) {
        this.monthLabel = monthLabel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    public String getDurationString() {
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public String getHttpThumbnail() {
        return httpThumbnail;
    }

    public void setHttpThumbnail(String httpThumbnail) {
        this.httpThumbnail = httpThumbnail;
    }
    
    public LabelType getLabelType() {
        return labelType;
    }

    public void setLabelType(LabelType labelType) {
        this.labelType = labelType;
    }

    /**
     * Held only in the in-memory labelType field; this class never chooses a label itself.
     */
    public enum LabelType {
        TODAY, YESTERDAY, MOMENT_AGO, MONTH;
    }
    

    public boolean isOpenToCircle() {
        return openToCircle;
    }

    public void setOpenToCircle(boolean openToCircle) {
        this.openToCircle = openToCircle;
    }

    public String getPublicID() {
        return publicID;
    }

    public void setPublicID(String publicID) {
        this.publicID = publicID;
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }
    
    public String getMeetingRoomId() {
        return meetingRoomId;
    }

    public void setMeetingRoomId(String meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }

    @Override
    public void writeToParcel(Parcel arg0, int flags) {
        // Serializes the whole object, non-column fields included; VodFile is Serializable
        // directly. CREATOR reads it back with readSerializable and a cast, so the two must stay
        // paired.
        arg0.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VodFile> CREATOR = new Parcelable.Creator<VodFile>() {
        public VodFile createFromParcel(Parcel in) {
            return (VodFile) in.readSerializable();
        }

        public VodFile[] newArray(int size) {
            return new VodFile[size];
        }
    };

    /**
     * Column names equal to the annotated field names, for ORMLite queries; FEILD_MEETING_ROOM_ID
     * follows the same pattern despite its different prefix order.
     */
    public static final String DEVICE_FIELD = "device";
    public static final String OPERATOR_FIELD = "operator";
    public static final String START_TIME_FIELD = "startTime";
    public static final String TIMESTAMP_FIELD = "timestamp";
	public static final String FAVORITEID_FIELD = "favoriteId";
    public static final String HASREAD_FIELD = "hasRead";
    public static final String FEILD_MEETING_ROOM_ID = "meetingRoomId";

    @Override
    public String toString() {
        // Lists every field, including the non-column ones, with string values quoted;
        // meetingRoomId is printed without quotes.
        return "VodFile{" +
                "favoriteId=" + favoriteId +
                ", id=" + id +
                ", author=" + author +
                ", device=" + device +
                ", operator=" + operator +
                ", thumbnail='" + thumbnail + '\'' +
                ", recordingId='" + recordingId + '\'' +
                ", seqId=" + seqId +
                ", endTag=" + endTag +
                ", duration=" + duration +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", fileName='" + fileName + '\'' +
                ", monthLabel='" + monthLabel + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", startTimeText='" + startTimeText + '\'' +
                ", state=" + state +
                ", publicID='" + publicID + '\'' +
                ", cryptoKey='" + cryptoKey + '\'' +
                ", durationString='" + durationString + '\'' +
                ", httpThumbnail='" + httpThumbnail + '\'' +
                ", labelType=" + labelType +
                ", openToCircle=" + openToCircle +
                ", displayName='" + displayName + '\'' +
                ", timestamp=" + timestamp +
                ", hasRead=" + hasRead +
                ", meetingRoomId=" + meetingRoomId +
                '}';
    }
}
