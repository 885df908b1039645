/*
 * Stores a user both as an ORMLite table row keyed by id and as a Parcelable. The Parcelable side
 * passes the whole object through Parcel.writeSerializable and readSerializable. Eight fields are
 * annotated columns; extend is not, so a profile built from the database has extend null until it
 * is set. state and extend are plain values the screens set and read; nothing here checks their
 * range.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user: the logged-in account or one of its contacts. state is the contact's friend state as the
 * screens mark it; extend carries a message id while the profile stands for an invitation.
 */
@DatabaseTable
public class UserProfile implements Parcelable, Resource {

    /**
     * Fixes the serialized form's version id, so profiles written by writeToParcel still read back
     * after compatible class changes. Changing it makes previously serialized profiles fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String displayName;

    @DatabaseField
    private String cellPhone;

    @DatabaseField
    private String profilePicture;

    @DatabaseField
    private String email;

    @DatabaseField
    private boolean validate;

    @DatabaseField
    private boolean debug;

    @DatabaseField
    private int state;

    private String extend;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            // Reads back the object writeToParcel serialized; the cast holds only for a parcel
            // written by this class.
            return (UserProfile) source.readSerializable();
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole object, extend included, so a field added later travels without
        // changes here or in CREATOR.
        dest.writeSerializable(this);
    }
}
