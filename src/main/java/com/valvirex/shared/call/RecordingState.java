/*
 * Recording state of a meeting. A Parcel carries it as an ordinal, so the order of the constants
 * is the encoding.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of a meeting recording; passed in Bundles and sent by the engine by name.
 */
public enum RecordingState implements Parcelable {
    RECORDING_STATE_IDLE,
    RECORDING_STATE_STARTING,
    RECORDING_STATE_ACTING;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the position, for example RECORDING_STATE_ACTING as 2. Adding a constant before
        // it would change what 2 means.
        dest.writeInt(ordinal());
    }

    public static final Creator<RecordingState> CREATOR = new Creator<RecordingState>() {
        @Override
        public RecordingState createFromParcel(Parcel in) {
            // Maps the number back through values(); anything outside 0..2 throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public RecordingState[] newArray(int size) {
            return new RecordingState[size];
        }
    };
}
