/*
 * Media that a mute acts on. A Parcel carries them by ordinal, so the order of the constants is
 * the encoding.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media that mute acts on; passed in Bundles and to the engine by name.
 */
public enum MediaType implements Parcelable {
    MeidaType_Audio,
    MeidaType_PeopleVideo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the position, for example MeidaType_PeopleVideo as 1. Reordering the two
        // constants would swap them.
        dest.writeInt(ordinal());
    }

    public static final Creator<MediaType> CREATOR = new Creator<MediaType>() {
        @Override
        public MediaType createFromParcel(Parcel in) {
            // Reads the position back; anything other than 0 or 1 throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public MediaType[] newArray(int size) {
            return new MediaType[size];
        }
    };
}
