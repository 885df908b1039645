/*
 * Holds a mode value, kept in the field aeMode, together with a rectangular region of interest,
 * and carries them through an Android Parcel as five ints. The layout and the order of calls match
 * CameraAeData field for field: writeToParcel writes the values, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in the same sequence. The setters change
 * the object in place.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraAfData implements Parcelable{
    /**
     * ae mode of auto exposure
     */
    private int aeMode;
    /**
     * left coordinate of ROI
     */
    private int left;
    /**
     * right coordinate of ROI
     */
    private int right;
    /**
     * top coordinate of ROI
     */
    private int top;
    /**
     * bottom coordinate of ROI
     */
    private int bottom;


    public CameraAfData(){
    }
    /**
     * As with the parcel, the order is left, top, right, bottom; a call such as (mode, 0, 0, 640,
     * 480) sets right=640 and bottom=480.
     */
    public CameraAfData(int aeMode, int left, int top, int right, int bottom){
        this.aeMode = aeMode;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        // Uses hexadecimal with no prefix, so a right edge of 640 prints as "280".
        return  "ae_mode=" + Integer.toHexString(aeMode) +
                ",\nleft=" + Integer.toHexString(left) +
                ",\nright=" + Integer.toHexString(right) +
                ",\ntop=" + Integer.toHexString(top) +
                ",\nbottom=" + Integer.toHexString(bottom);
    }

    public int getAeMode() {
        return aeMode;
    }

    public void setAeMode(int aeMode) {
        this.aeMode = aeMode;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read in the Parcel constructor at the same
        // position, or every later value shifts.
        dest.writeInt(aeMode);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);

    }

    public static final Parcelable.Creator<CameraAfData> CREATOR = new Parcelable.Creator<CameraAfData>() {
        @Override
        public CameraAfData createFromParcel(Parcel in) {
            return new CameraAfData(in);
        }

        @Override
        public CameraAfData[] newArray(int size) {
            return new CameraAfData[size];
        }
    };

    /**
     * Reads in write order: aeMode, left, top, right, bottom.
     */
    protected CameraAfData(Parcel in) {
        this.aeMode = in.readInt();
        this.left = in.readInt();
        this.top = in.readInt();
        this.right = in.readInt();
        this.bottom = in.readInt();
    }
}
