/*
 * Links one UserProfile to one NemoCircle as an ORMLite join row with an optional privacy flag,
 * and passes it between Android components as a serialized value. USER_FIELD and CIRCLE_FIELD name
 * the foreign-key columns for queries.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserNemoCircle implements Parcelable, Resource {

    private static final long serialVersionUID = -5758025033263811826L;
    
    public static class Type {
        public static final int SOFT = 1;
        public static final int HARD = 2;
    }
    
    public static class Presence {
        public static final String OFFLINE = "OFFLINE";
        public static final String ONLINE = "ONLINE";
        public static final String DND = "DND";
    }
    
    /**
     * Generated by the database on insert, so a new row gets its id only when it is created.
     */
    @DatabaseField(generatedId = true)
    private long id;
    
    /**
     * Both links are required. ORMLite stores the referenced id and, because of
     * foreignAutoRefresh, loads the full object when this row is read.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private UserProfile user;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private NemoCircle circle;
    
    /**
     * Boxed, so it can hold null, and unboxing a null value throws.
     */
    @DatabaseField
    private Boolean privacy;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public NemoCircle getCircle() {
        return circle;
    }

    public void setCircle(NemoCircle circle) {
        this.circle = circle;
    }

    public Boolean getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Boolean privacy) {
        this.privacy = privacy;
    }

    @Override
    public void writeToParcel(Parcel arg0, int flags) {
        arg0.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserNemoCircle> CREATOR = new Parcelable.Creator<UserNemoCircle>() {
        public UserNemoCircle createFromParcel(Parcel in) {
            return (UserNemoCircle) in.readSerializable();
        }

        public UserNemoCircle[] newArray(int size) {
            return new UserNemoCircle[size];
        }
    };

    /**
     * Follow ORMLite's default naming for foreign columns, the field name plus "_id", so they
     * match user and circle above.
     */
    public static final String USER_FIELD = "user_id";
    public static final String CIRCLE_FIELD = "circle_id";
 }
