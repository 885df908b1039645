/*
 * Stores one album record in an ORMLite table keyed by recordid, with its AlbumItem rows loaded
 * eagerly through a foreign collection. The public *_FIELD constants give column names for
 * queries. Like the other parcelable models, it crosses a Parcel as a single Java-serialized
 * object and is cast back in CREATOR.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Album implements Parcelable,Serializable {
    /**
     * A fixed serialVersionUID keeps serialized albums readable after compatible field changes, as
     * long as the value is left as is.
     */
    private static final long serialVersionUID = -2478736019232610647L;
    private final String Channel_App = "app";
    private final String Channel_Weixin = "weixin";
    /**
     * recordid is the primary key (id = true), so two Album objects with the same recordid refer
     * to the same row.
     */
    @DatabaseField(id = true)
    private String recordid;
    @DatabaseField
    private long operator;
    @DatabaseField
    private long nemoid;
    @DatabaseField
    private long count;
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private String channel;
    /**
     * New Album objects start with hasRead false until setHasRead is called.
     */
    @DatabaseField
    private boolean hasRead;

    /**
     * With eager = true, the AlbumItem rows whose foreign album points here are fetched together
     * with the Album rather than on first access.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AlbumItem> items;

    /**
     * These strings must match the field names exactly, because ORMLite uses a field's name as its
     * column name when no columnName is given; renaming a field without updating its constant
     * breaks queries built from it.
     */
    public static final String HASREAD_FIELD = "hasRead";
    public static final String RECORDID_FIELD = "recordid";
    public static final String OPERATE_FIELD = "operator";
    public static final String NEMOID_FIELD = "nemoid";
    public static final String TIMESTAMP_FIELD = "timestamp";

    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public long getNemoid() {
        return nemoid;
    }

    public void setNemoid(long nemoid) {
        this.nemoid = nemoid;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public ForeignCollection<AlbumItem> getItems() {
        return items;
    }

    public void setItems(ForeignCollection<AlbumItem> items) {
        this.items = items;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }


    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return (Album)source.readSerializable();
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
