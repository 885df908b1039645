/*
 * Far-end camera control commands: pan, tilt, zoom and combined moves, each as a continuous turn,
 * a single step or a stop. A Parcel carries them as ordinals, so the order of the constants is the
 * encoding.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Far-end camera control commands; passed in Bundles and to the engine by name.
 */
public enum FECCCommand implements Parcelable {
    FECC_TURN_LEFT,
    FECC_TURN_RIGHT,
    FECC_TURN_STOP,
    FECC_STEP_LEFT,
    FECC_STEP_RIGHT,
    TILT_CAMERA_TURN_UP,
    TILT_CAMERA_TURN_DOWN,
    TILT_CAMERA_STEP_UP,
    TILT_CAMERA_STEP_DOWN,
    TILT_CAMERA_TURN_STOP,
    FECC_ZOOM_IN,
    FECC_ZOOM_OUT,
    FECC_STEP_ZOOM_IN,
    FECC_STEP_ZOOM_OUT,
    FECC_ZOOM_TURN_STOP,
    MOVE_STOP,
    MOVE_LEFT_TURN,
    MOVE_LEFT_STEP,
    MOVE_RIGHT_TURN,
    MOVE_RIGHT_STEP,
    MOVE_UP_TURN,
    MOVE_UP_STEP,
    MOVE_DOWN_TURN,
    MOVE_DOWN_STEP;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the position in the list, for example FECC_ZOOM_IN as 10 and FECC_TURN_LEFT as 0.
        // Inserting or moving a constant shifts every later code.
        dest.writeInt(ordinal());
    }

    public static final Creator<FECCCommand> CREATOR = new Creator<FECCCommand>() {
        @Override
        public FECCCommand createFromParcel(Parcel in) {
            // Reads the position back through values(); any number outside 0..23 throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public FECCCommand[] newArray(int size) {
            return new FECCCommand[size];
        }
    };
}
