/*
 * Call media modes. A Parcel carries them as ordinals, so the order of the constants is the
 * encoding.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media of a call; passed in Bundles and to the engine by name.
 */
public enum CallMode implements Parcelable {
    CallMode_AudioVideo,
    CallMode_AudioOnly,
    CallMode_Observer,
    CallMode_Tel,
    CallMode_ContentOnly;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the position, for example CallMode_Tel as 3. Inserting a constant before it would
        // change every later code.
        dest.writeInt(ordinal());
    }

    public static final Creator<CallMode> CREATOR = new Creator<CallMode>() {
        @Override
        public CallMode createFromParcel(Parcel in) {
            // Reads the position back through values(); a number outside 0..4 throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public CallMode[] newArray(int size) {
            return new CallMode[size];
        }
    };
}
