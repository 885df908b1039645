package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of the far end of a call; passed in Bundles and to the engine by name.
 */
public enum PeerType implements Parcelable {
    PeerType_Peer;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<PeerType> CREATOR = new Creator<PeerType>() {
        @Override
        public PeerType createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public PeerType[] newArray(int size) {
            return new PeerType[size];
        }
    };
}
