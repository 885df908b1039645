/*
 * Stores a circle as an ORMLite table row. The row is tied to one device (nemo) and one managing
 * UserProfile, both required foreign references, and carries two eager foreign collections of
 * UserNemoCircle and DeviceNemoCircle membership rows. albumCover and unReadCount have no
 * @DatabaseField, so they are not stored in the table. Parcelable support writes the whole object
 * with Java serialization. getId fulfils the Resource contract.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class NemoCircle implements Parcelable,Resource {

    /**
     * ORMLite names a foreign column after its field plus "_id", so these strings match the nemo
     * and manager columns for queries.
     */
    public static final String DEVICE_FIELD = "nemo_id";

    public static final String MANAGER_FIELD = "manager_id";

    /**
     * writeToParcel passes this object to writeSerializable, so the class is Serializable through
     * Resource, and this value fixes its serialized form.
     */
    private static final long serialVersionUID = -5758025033263811826L;

    public static class Type {

        public static final int SOFT = 1;

        public static final int HARD = 2;

    }

    public static class Presence {
        public static final String ONLINE = "ONLINE";

        public static final String OFFLINE = "OFFLINE";

        public static final String DND = "DND";
    }

    @DatabaseField(id = true)
    private long id;

    /**
     * canBeNull = false makes the database reject a circle row saved without a device or manager.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private UserDevice nemo;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private UserProfile manager;

    /**
     * eager = true loads every membership row whenever the circle is read; rows arrive in
     * ascending user_id (and device_id for nemos).
     */
    @ForeignCollectionField(eager = true, orderColumnName = "user_id",orderAscending = true)
    private ForeignCollection<UserNemoCircle> users;

    @ForeignCollectionField(eager = true, orderColumnName = "device_id",orderAscending = true)
    private ForeignCollection<DeviceNemoCircle> nemos;

    /**
     * Held in memory only: ORMLite skips these unannotated fields, so reading from the database
     * leaves albumCover null and unReadCount 0.
     */
    private String albumCover;

    private int unReadCount = 0;
    
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserDevice getNemo() {
        return nemo;
    }

    public void setNemo(UserDevice nemo) {
        this.nemo = nemo;
    }


    public UserProfile getManager() {
        return manager;
    }

    public void setManager(UserProfile manager) {
        this.manager = manager;
    }

    public ForeignCollection<UserNemoCircle> getUsers() {
        return users;
    }

    public void setUsers(ForeignCollection<UserNemoCircle> users) {
        this.users = users;
    }

    public ForeignCollection<DeviceNemoCircle> getNemos() {
        return nemos;
    }

    public void setNemos(ForeignCollection<DeviceNemoCircle> nemos) {
        this.nemos = nemos;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }
    
    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        arg0.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NemoCircle> CREATOR = new Parcelable.Creator<NemoCircle>() {
        public NemoCircle createFromParcel(Parcel in) {
            // Returns a deserialized copy, which still carries albumCover and unReadCount from the
            // sender.
            return (NemoCircle) in.readSerializable();
        }

        public NemoCircle[] newArray(int size) {
            return new NemoCircle[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out albumCover and unReadCount.
        return "NemoCircle [id=" + id + ", nemo=" + nemo + ", manager="
                + manager + ", users=" + users + ", nemos=" + nemos + "]";
    }


}
