/*
 * Carries the result of a recording-storage check: an availability flag and total and used amounts
 * held as longs. Like the other models here, it is parcelled by writing itself as one
 * Java-serialized object and read back through CREATOR.
 */
package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CheckRecordingStorageModel implements Parcelable, Serializable {

    public static final Parcelable.Creator<CheckRecordingStorageModel> CREATOR = new Parcelable.Creator<CheckRecordingStorageModel>() {

        @Override
        public CheckRecordingStorageModel createFromParcel(Parcel in) {
            // Mirrors writeToParcel by reading back the one serialized object and casting it.
            return (CheckRecordingStorageModel) in.readSerializable();
        }

        @Override
        public CheckRecordingStorageModel[] newArray(int size) {
            return new CheckRecordingStorageModel[size];
        }
    };
    /**
     * available : true/false total : 123456 used : 1234567
     */

    private boolean available;
    private long    total;
    private long    used;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Takes an int, which widens into the long field, so values set this way are limited to the
     * int range (at most 2147483647).
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public long getUsed() {
        return used;
    }

    /**
     * Same int-to-long widening as setTotal, so used is limited to the int range when set here.
     */
    public void setUsed(int used) {
        this.used = used;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

}
