/*
 * Keeps the recording storage figures as an ORMLite row keyed by id and as a Parcelable written
 * field by field. writeToParcel and createFromParcel must keep the same order: id, used, total.
 * All three are longs, so reordering one side without the other swaps values without any error.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's recording storage: how much is used of the total.
 */
@DatabaseTable
public class VodStorageSpace implements Parcelable {

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private long used;
    @DatabaseField
    private long total;

    public long getUsed() {
        return used;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Parcelled so the recording list can hand it to the storage screen.
     */
    public static final Creator<VodStorageSpace> CREATOR = new Creator<VodStorageSpace>() {
        @Override
        public VodStorageSpace createFromParcel(Parcel in) {
            VodStorageSpace space = new VodStorageSpace();
            // Read in exactly the order writeToParcel writes them; the fields are set directly
            // because the class has no setters.
            space.id = in.readLong();
            space.used = in.readLong();
            space.total = in.readLong();
            return space;
        }

        @Override
        public VodStorageSpace[] newArray(int size) {
            return new VodStorageSpace[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(used);
        dest.writeLong(total);
    }
}
