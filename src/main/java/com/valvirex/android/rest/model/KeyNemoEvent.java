/*
 * Stores one event record, with file, recording, timing, author and device data, as a row in an
 * ORMLite table keyed by fileId. The caller supplies fileId, and getId also returns it as the
 * Resource id. Every @DatabaseField becomes a column named after its field, and startTime and
 * device are indexed. The string constants give those column names for queries. The object is
 * parcelled by Java serialization of the whole instance.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class KeyNemoEvent implements Parcelable, Resource {

    /**
     * Column names for query builders; they equal the field names because no columnName is set, so
     * DEVICE_ID is "device", a plain long column and not a foreign key.
     */
    public static final String START_TIME_FIELD = "startTime";
    public static final String DEVICE_ID        = "device";
    public static final String EVENT_TYPE        = "type";

    /**
     * Two state codes; state is a plain int, and nothing in this class limits it to these values.
     */
    public static final int REC_STATE_UPLOADING = 0;
    public static final int REC_STATE_UPLOADED = 1;

    /**
     * Delegates to getFileId, so the Resource id and the ORM primary key are the same value;
     * changing fileId changes which row a save targets.
     */
    @Override
    public long getId() {
        return getFileId();
    }

    private static final long serialVersionUID = -3545635219401329251L;

    /**
     * id = true means the key is not generated: two events with the same fileId map to one row,
     * and an unset fileId is 0.
     */
    @DatabaseField(id = true)
    private long fileId;
    @DatabaseField
    private int seqId;
    @DatabaseField
    private long operator;
    @DatabaseField
    private String recordingId;
    @DatabaseField
    private boolean endTag;
    @DatabaseField
    private String fileName;
    /**
     * Indexed, as is device, so filtering or ordering by START_TIME_FIELD or DEVICE_ID can use the
     * index.
     */
    @DatabaseField(index = true)
    private long startTime;
    @DatabaseField
    private long endTime;
    /**
     * Stored on its own; nothing here keeps it equal to endTime minus startTime.
     */
    @DatabaseField
    private long duration;
    @DatabaseField
    //缩略图
    private String thumbnail;
    @DatabaseField
    private long author;
    @DatabaseField(index = true)
    private long device;
    @DatabaseField
    private int type;
    @DatabaseField
    private String author_display_name;
    @DatabaseField
    private int state;
    @DatabaseField
    private String cryptoKey;
    @DatabaseField
    /**
     * 是否已经播放过了
     */
    private boolean played;
    @DatabaseField
    private String displayName;
    /**
     * Defaults to true, so a new event is open to the circle until set otherwise; the other
     * booleans start false.
     */
    @DatabaseField
    private boolean openToCircle = true;
    @DatabaseField
    private boolean favority;
    @DatabaseField
    private long favoriteId;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAuthor_display_name() {
        return author_display_name;
    }

    public void setAuthor_display_name(String author_display_name) {
        this.author_display_name = author_display_name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFavority() {
        return favority;
    }

    public void setFavority(boolean favority) {
        this.favority = favority;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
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

    public boolean isOpenToCircle() {
        return openToCircle;
    }

    public void setOpenToCircle(boolean openToCircle) {
        this.openToCircle = openToCircle;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Whole-object serialization carries every field in the parcel, so CREATOR restores the
        // exact stored state, the database key included.
        parcel.writeSerializable(this);
    }

    public static final Parcelable.Creator<KeyNemoEvent> CREATOR = new Parcelable.Creator<KeyNemoEvent>() {

        @Override
        public KeyNemoEvent createFromParcel(Parcel parcel) {
            return (KeyNemoEvent) parcel.readSerializable();
        }

        @Override
        public KeyNemoEvent[] newArray(int size) {
            return new KeyNemoEvent[size];
        }
    };
}
