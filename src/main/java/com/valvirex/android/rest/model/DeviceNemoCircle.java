/*
 * Links one UserDevice to one NemoCircle as a row in an ORMLite join table with a
 * database-generated key, plus a privacy flag and two display strings for that pairing. Queries
 * that read a row also load both referenced objects. The object is parcelled by Java serialization
 * of the whole instance, device and circle included.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class DeviceNemoCircle implements Parcelable, Resource {
    private static final long serialVersionUID = -5758025033263811826L;

    /**
     * Column names of the two foreign keys: ORMLite names a foreign column after its field with an
     * "_id" suffix, so circle and device map to circle_id and device_id for use in query builders.
     */
    public static final String CIRCLE_FIELD   = "circle_id";
    public static final String DEVICE_FIELD   = "device_id";
    /**
     * 绑定类型标识码
     */
    public static class Type {
        public static final int SOFT = 1;
        public static final int HARD = 2;
    }

    /**
     * 设备在线状态标示
     *
     */
    public static class Presence {
        public static final String ONLINE   = "ONLINE";
        public static final String DND      = "DND";
        public static final String OFFLINE  = "OFFLINE";

    }


    /**
     * generatedId lets the database assign the key on create; a new instance keeps 0 until it is
     * saved.
     */
    @DatabaseField(generatedId = true)
    private long        id;
    /**
     * canBeNull = false makes an insert without a device fail; foreignAutoRefresh makes ORMLite
     * load the full UserDevice on query instead of an object holding only its id. The circle field
     * below works the same way.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private UserDevice  device;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private NemoCircle  circle;
    @DatabaseField
    private Boolean     privacy;
    @DatabaseField
    private String  adminDisplayName;
    @DatabaseField
    private String  nemoNumber;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserDevice getDevice() {
        return device;
    }

    public void setDevice(UserDevice device) {
        this.device = device;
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

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public void setAdminDisplayName(String adminDisplayName) {
        this.adminDisplayName = adminDisplayName;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Serializing the whole object also serializes the referenced device and circle, so both
        // must be serializable at run time.
        parcel.writeSerializable(this);
    }

    public static final Parcelable.Creator<DeviceNemoCircle> CREATOR = new Parcelable.Creator<DeviceNemoCircle>() {

        @Override
        public DeviceNemoCircle createFromParcel(Parcel parcel) {
            return (DeviceNemoCircle) parcel.readSerializable();
        }

        @Override
        public DeviceNemoCircle[] newArray(int size) {
            return new DeviceNemoCircle[size];
        }
    };

    @Override
    public String toString() {
        // Prints device and circle through their own toString; adminDisplayName and nemoNumber are
        // left out.
        return "DeviceNemoCircle [id=" + id + ", device=" + device + ", circle=" + circle + ", privacy=" + privacy + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
