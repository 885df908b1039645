/*
 * Call events reported by the engine. Across a Parcel they travel as their ordinal.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Events the engine reports during a call; the engine sends them by name.
 */
public enum CallEventType implements Parcelable {
    CALL_EVENT_CHARGE_PROMPT;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constant's position is written, not its name, so adding or reordering constants
        // changes what a parcelled value means.
        dest.writeInt(ordinal());
    }

    public static final Creator<CallEventType> CREATOR = new Creator<CallEventType>() {
        @Override
        public CallEventType createFromParcel(Parcel in) {
            // An index outside the constants throws ArrayIndexOutOfBoundsException; the only valid
            // value is 0.
            return values()[in.readInt()];
        }

        @Override
        public CallEventType[] newArray(int size) {
            return new CallEventType[size];
        }
    };
}
