// Stand-in for a size of the glasses' camera as the device's service sends it (not rebuilt).
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class Size implements Parcelable {
    public int type;
    public int frame_type;
    public int index;
    public int width;
    public int height;

    public Size(int type, int frameType, int index, int width, int height) {
        this.type = type;
        this.frame_type = frameType;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    private Size(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(frame_type);
        dest.writeInt(index);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel in) {
            return new Size(in);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
