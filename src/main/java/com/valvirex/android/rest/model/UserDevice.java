/*
 * Describes a device tied to a user profile as an ORMLite row holding presence text, privilege,
 * expiry time and an optional foreign Config, and passes it between Android components as one
 * serialized value. The numeric type is stored in the database and, through setType, mirrored into
 * a DeviceType that is held only in memory. isPublicNemo is likewise not a column. The *_FIELD
 * constants hold column names that match the annotated field names.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.DeviceType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserDevice implements Parcelable, Resource {

    private static final long serialVersionUID = -5758025033263811826L;
    
    /**
     * Numeric values for the type column; setType passes the same int on to DeviceType.valueOf.
     */
    public static class Type {
        public static final int SOFT = 1;
        public static final int HARD = 2;
    }
    
    /**
     * String values meant for the presence column; nothing in this class checks presence against
     * them.
     */
    public static class Presence {
        public static final String OFFLINE = "OFFLINE";
        public static final String ONLINE = "ONLINE";
        public static final String BUSY = "BUSY";
        public static final String EXPIRED = "EXPIRED";
        public static final String DND = "DND";
        public static final String LOCAL_RECORDING = "LOCAL_RECORDING";
        public static final String ENPERTISE_MODE = "ENPERTISE_MODE";
    }
    
    /**
     * With id = true and no generatedId, the caller must assign this key before the row is stored.
     */
    @DatabaseField(id = true)
    private long id;
    
    @DatabaseField
    private int type;
    
    @DatabaseField
    private long userProfileID;
    
    @DatabaseField
    private String displayName;
    
    @DatabaseField
    private String deviceSN;
    
    @DatabaseField
    private String securityKey;
    
    @DatabaseField
    private long expirationTime;
    
    @DatabaseField
    private int privilege;
    
    @DatabaseField
    private String presence;
    
    @DatabaseField
    private boolean seenDevice;
    
    /**
     * Nullable link to a Config row. ORMLite stores only the Config id here and, because of
     * foreignAutoRefresh, loads the full Config whenever this row is read.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Config config;
    
    @DatabaseField
    private String nemoNumber;
    
    @DatabaseField
    private long bindTime;
    
    @DatabaseField
    private String avatar = "";

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * Updates both type and deviceType so the two stay in step; what DeviceType.valueOf returns
     * for a number it does not know is decided there, not here.
     */
    public void setType(int type) {
        this.type = type;
        this.deviceType = DeviceType.valueOf(type);
    }

    public long getUserProfileID() {
        return userProfileID;
    }

    public void setUserProfileID(long userProfileID) {
        this.userProfileID = userProfileID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public String getPresence() {
        return presence;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public boolean isSeenDevice() {
        return seenDevice;
    }

    public void setSeenDevice(boolean seenDevice) {
        this.seenDevice = seenDevice;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    public boolean isPublicNemo() {
        return isPublicNemo;
    }

    public void setPublicNemo(boolean isPublicNemo) {
        this.isPublicNemo = isPublicNemo;
    }

    private boolean isPublicNemo;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    /**
     * Sets only deviceType and leaves type unchanged, so after this call the stored column and
     * this in-memory value can disagree.
     */
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }
    
    public DeviceType getDeviceType( ) {
        return deviceType;
    }
    
    /**
     * In-memory view of type; it is not a column and is filled only through setType or
     * setDeviceType.
     */
    private DeviceType deviceType;

    @Override
    public void writeToParcel(Parcel arg0, int flags) {
        // Serializes the whole object, including the loaded Config, as one value. CREATOR below
        // reads it back with readSerializable and a cast, so the two must stay paired.
        arg0.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserDevice> CREATOR = new Parcelable.Creator<UserDevice>() {
        public UserDevice createFromParcel(Parcel in) {
            return (UserDevice) in.readSerializable();
        }

        public UserDevice[] newArray(int size) {
            return new UserDevice[size];
        }
    };

    public static final String NEMO_NUMBER_FIELD = "nemoNumber";
    public static final String SEEN_DEVICE_FIELD = "seenDevice";
    public static final String AVATAR_FIELD = "avatar";
    public static final String PRIVILEGE_FIELD = "privilege";
    public static final String TYPE_FIELD = "type";
    public static final String USERPROFILEID_FIELD = "userProfileID";

    @Override
    public String toString() {
        // Prints the stored fields and config but leaves out isPublicNemo and deviceType.
        return "NetUserDevice [id=" + id + ", type=" + type
                + ", userProfileID=" + userProfileID + ", displayName="
                + displayName + ", deviceSN=" + deviceSN + ", securityKey="
                + securityKey + ", expirationTime=" + expirationTime
                + ", privilege=" + privilege + ", presence=" + presence
                + ", seenDevice=" + seenDevice + ", config=" + config
                + ", nemoNumber=" + nemoNumber + ", bindTime=" + bindTime
                + ", avatar=" + avatar + "]";
    }
}
