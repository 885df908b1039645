/*
 * Maps Long keys to lists of CommunityRules, inheriting every map operation from HashMap. It is
 * parcelled as one Serializable, and Java serialization keeps the runtime class, so CREATOR's cast
 * back to NemoPrivacy holds. Every list and rule in the map is serialized along with it.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class NemoPrivacy extends HashMap<Long, List<CommunityRules>> implements Parcelable, Serializable{



    public NemoPrivacy() {
        super();
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        // Writes the map with all its keys and lists as a single serialized value.
        arg0.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NemoPrivacy> CREATOR = new Parcelable.Creator<NemoPrivacy>() {
        public NemoPrivacy createFromParcel(Parcel in) {
            return (NemoPrivacy) in.readSerializable();
        }

        public NemoPrivacy[] newArray(int size) {
            return new NemoPrivacy[size];
        }
    };
}
