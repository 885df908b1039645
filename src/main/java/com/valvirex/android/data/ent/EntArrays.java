/*
 * Holds a list of Ent objects and carries it through a Parcel by writing the whole object with
 * Java serialization, so createFromParcel reads back the graph that writeToParcel wrote.
 */
package com.valvirex.android.data.ent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntArrays implements Parcelable,Serializable {

    private List<Ent> enterprises;

    public List<Ent> getEnterprises() {
        return enterprises;
    }

    public void setEnterprises(ArrayList<Ent> enterprises) {
        this.enterprises = enterprises;
    }

    public static final Creator<EntArrays> CREATOR = new Creator<EntArrays>() {
        @Override
        public EntArrays createFromParcel(Parcel source) {
            // Casts the next serialized object in the parcel, which must have come from
            // writeToParcel of this class, or the cast throws ClassCastException.
            return (EntArrays) source.readSerializable();
        }

        @Override
        public EntArrays[] newArray(int size) {
            return new EntArrays[size];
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
