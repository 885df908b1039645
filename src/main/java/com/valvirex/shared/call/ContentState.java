/*
 * State of shared content. A Parcel holds its ordinal, so the order of the constants is the
 * encoding on both ends.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of shared content in a call; the engine sends it by name.
 */
public enum ContentState implements Parcelable {
    CONTENT_STATE_IDLE,
    CONTENT_STATE_SENDING,
    CONTENT_STATE_RECEIVING,
    CONTENT_STATE_UNKNOW;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the position, for example CONTENT_STATE_RECEIVING as 2. Reordering the constants
        // would change what stored numbers mean.
        dest.writeInt(ordinal());
    }

    public static final Creator<ContentState> CREATOR = new Creator<ContentState>() {
        @Override
        public ContentState createFromParcel(Parcel in) {
            // Maps the number back through values(); anything outside 0..3 throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public ContentState[] newArray(int size) {
            return new ContentState[size];
        }
    };
}
