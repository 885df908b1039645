/*
 * Describes one device record with identity, ownership, binding, presence and organization fields,
 * and embeds a NetConfig holding its settings. The object crosses Android parcels by Java
 * serialization: writeToParcel writes this object, including the embedded NetConfig, as one value,
 * and CREATOR reads it back with a cast. Four of the top string constants equal names of fields
 * declared here; PRIVILEGE_FIELD and SEEN_DEVICE_FIELD match no field in this class. Two nested
 * holders group string and int constants. toString lists all twenty-two fields and nests the
 * NetConfig text.
 */
package com.jalrovik.net.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NetUserDevice implements Parcelable, Serializable {

    /**
     * AVATAR_FIELD, USERPROFILEID_FIELD, NEMO_NUMBER_FIELD and TYPE_FIELD spell exactly the names
     * of the fields avatar, userProfileID, nemoNumber and type, so renaming one of those fields
     * leaves its constant unchanged.
     */
    public static final String AVATAR_FIELD = "avatar";
    public static final String USERPROFILEID_FIELD = "userProfileID";
    public static final String NEMO_NUMBER_FIELD = "nemoNumber";
    public static final String TYPE_FIELD = "type";
    public static final String PRIVILEGE_FIELD = "privilege";
    public static final String SEEN_DEVICE_FIELD = "seenDevice";

    public static final Parcelable.Creator<NetUserDevice> CREATOR = new Parcelable.Creator<NetUserDevice>() {
        @Override
        public NetUserDevice createFromParcel(Parcel source) {
            // Reverses writeToParcel. The nested NetConfig is restored by the same stream rather
            // than by NetConfig.CREATOR, so its fields arrive with the values that were written.
            return (NetUserDevice) source.readSerializable();
        }

        @Override
        public NetUserDevice[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as the Parcelable
            // contract expects.
            return new NetUserDevice[size];
        }
    };
    private int id;
    private int type;
    private int userProfileID;
    private String displayName;
    private String deviceSN;
    private String securityKey;
    private long expirationTime;
    private int presence;
    /**
     * Embedded settings object serialized with this device. NetConfig must therefore stay
     * Serializable and keep its serialVersionUID for stored devices to be read back.
     */
    private NetConfig config;
    private String nemoNumber;
    private long bindTimestamp;
    private String deviceModel;
    private String avatar;
    private String adminDisplayName;
    private int firstBindTime;
    private boolean autoBound;
    private String fingerprint;
    private int subType;
    private String category;
    private String enterpriseId;
    private String departmentId;
    private boolean officeDevice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserProfileID() {
        return userProfileID;
    }

    public void setUserProfileID(int userProfileID) {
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

    public int getPresence() {
        return presence;
    }

    public void setPresence(int presence) {
        this.presence = presence;
    }

    /**
     * Returns the stored reference itself, so changes made through the returned NetConfig change
     * this device's settings too.
     */
    public NetConfig getConfig() {
        return config;
    }

    /**
     * Stores the given reference without copying, and null is accepted. Later changes to the
     * passed object show up in this device.
     */
    public void setConfig(NetConfig config) {
        this.config = config;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    public long getBindTimestamp() {
        return bindTimestamp;
    }

    public void setBindTimestamp(long bindTimestamp) {
        this.bindTimestamp = bindTimestamp;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public void setAdminDisplayName(String adminDisplayName) {
        this.adminDisplayName = adminDisplayName;
    }

    public int getFirstBindTime() {
        return firstBindTime;
    }

    public void setFirstBindTime(int firstBindTime) {
        this.firstBindTime = firstBindTime;
    }

    public boolean isAutoBound() {
        return autoBound;
    }

    public void setAutoBound(boolean autoBound) {
        this.autoBound = autoBound;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public boolean isOfficeDevice() {
        return officeDevice;
    }

    public void setOfficeDevice(boolean officeDevice) {
        this.officeDevice = officeDevice;
    }

    @Override
    public String toString() {
        // config is appended through NetConfig.toString, and any null field shows as the text
        // null. Only some string fields, such as displayName and avatar, are wrapped in quotes.
        return "NetUserDevice{" +
                "id=" + id +
                ", type=" + type +
                ", userProfileID=" + userProfileID +
                ", displayName='" + displayName + '\'' +
                ", deviceSN='" + deviceSN + '\'' +
                ", securityKey='" + securityKey + '\'' +
                ", expirationTime=" + expirationTime +
                ", presence=" + presence +
                ", config=" + config +
                ", nemoNumber=" + nemoNumber +
                ", bindTimestamp=" + bindTimestamp +
                ", deviceModel=" + deviceModel +
                ", avatar='" + avatar + '\'' +
                ", adminDisplayName=" + adminDisplayName +
                ", firstBindTime=" + firstBindTime +
                ", autoBound=" + autoBound +
                ", fingerprint=" + fingerprint +
                ", subType=" + subType +
                ", category=" + category +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", departmentId=" + departmentId +
                ", officeDevice=" + officeDevice +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole device and its NetConfig as one value. With no declared
        // serialVersionUID, the stream version comes from the class structure, so changing members
        // stops instances written before from being read back.
        dest.writeSerializable(this);
    }

    /**
     * String constants whose values equal their own names, for example DND holds "DND". The class
     * has no fields or methods and is used only as a namespace.
     */
    public static class Presence {
        public static final String DND = "DND";
        public static final String BUSY = "BUSY";
        public static final String ONLINE = "ONLINE";
        public static final String OFFLINE = "OFFLINE";
        public static final String ENPERTISE_MODE = "ENPERTISE_MODE"; // 企业模式
        public static final String EXPIRED = "EXPIRED";
        public static final String LOCAL_RECORDING = "LOCAL_RECORDING";
    }

    /**
     * Plain int constants, SOFT 1 and HARD 2. Nothing in this class checks the type field against
     * them, so setType accepts any int.
     */
    public static class Type {
        public static final int SOFT = 1;
        public static final int HARD = 2;
    }
}
