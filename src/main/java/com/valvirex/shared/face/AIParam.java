/*
 * Face data for one participant. It crosses a Parcel as one Java-serialized object instead of
 * field by field.
 */
package com.valvirex.shared.face;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Face data the engine reports for one participant of a call.
 */
public class AIParam implements Parcelable, Serializable {
    private int participantId;

    public int getParticipantId() {
        return participantId;
    }

    public static final Creator<AIParam> CREATOR = new Creator<AIParam>() {
        @Override
        public AIParam createFromParcel(Parcel source) {
            // Deserializes a fresh object, so the reader gets a copy rather than the instance that
            // was written. Any field added later must itself be serializable.
            return (AIParam) source.readSerializable();
        }

        @Override
        public AIParam[] newArray(int size) {
            return new AIParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes through Java serialization, so every field is carried without
        // per-field parcel code.
        dest.writeSerializable(this);
    }
}
