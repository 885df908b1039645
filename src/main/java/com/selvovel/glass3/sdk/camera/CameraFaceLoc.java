/*
 * Holds one face's region of interest, given as an x, y origin with a width and height, and
 * carries it through an Android Parcel as four ints in the order x, y, width, height. CameraFdData
 * nests up to four of these.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraFaceLoc implements Parcelable {
    /**
     * x-coordinate of face ROI
     */
    private int x;
    /**
     * y-coordinate of face ROI
     */
    private int y;
    /**
     * face ROI width
     */
    private int width;
    /**
     * face ROI height
     */
    private int height;

    @Override
    public String toString() {
        // Unlike the other camera types, this prints on one line. Values are hexadecimal, so
        // width=64 shows as "40".
        return  "x=" + Integer.toHexString(x) +
                ",y=" + Integer.toHexString(y) +
                ",width=" + Integer.toHexString(width) +
                ",height=" + Integer.toHexString(height);
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The protected Parcel constructor reads these four values back in the same order.
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<CameraFaceLoc> CREATOR = new Creator<CameraFaceLoc>() {
        @Override
        public CameraFaceLoc createFromParcel(Parcel in) {
            return new CameraFaceLoc(in);
        }

        @Override
        public CameraFaceLoc[] newArray(int size) {
            return new CameraFaceLoc[size];
        }
    };

    /**
     * Leaves all four values at 0 for the setters to fill.
     */
    public CameraFaceLoc() {

    }

    protected CameraFaceLoc(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }
}
