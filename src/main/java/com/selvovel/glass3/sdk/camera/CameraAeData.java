/*
 * Holds an auto-exposure mode and a rectangular region of interest as five ints, and flattens them
 * into an Android Parcel. writeToParcel writes the fields, and CREATOR rebuilds an object through
 * the protected Parcel constructor, so both must use the same order: aeMode, left, top, right,
 * bottom. Setters change the object in place, so every holder of one instance sees each change.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraAeData implements Parcelable{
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


    public CameraAeData(){
    }
    /**
     * Arguments follow the parcel order (left, top, right, bottom), not the order the fields are
     * declared in; all five are int, so swapped arguments still compile.
     */
    public CameraAeData(int aeMode, int left, int top, int right, int bottom){
        this.aeMode = aeMode;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        // Every value is printed in hexadecimal with no prefix: left=100 shows as "left=64" and -1
        // as "ffffffff". Right is listed before top here.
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
        // A Parcel stores no field names, only values in sequence, so this order must match the
        // reads below exactly or values land in the wrong fields.
        dest.writeInt(aeMode);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);

    }

    public static final Parcelable.Creator<CameraAeData> CREATOR = new Parcelable.Creator<CameraAeData>() {
        @Override
        public CameraAeData createFromParcel(Parcel in) {
            return new CameraAeData(in);
        }

        @Override
        public CameraAeData[] newArray(int size) {
            return new CameraAeData[size];
        }
    };

    /**
     * CREATOR calls this; the reads mirror writeToParcel one for one.
     */
    protected CameraAeData(Parcel in) {
        this.aeMode = in.readInt();
        this.left = in.readInt();
        this.top = in.readInt();
        this.right = in.readInt();
        this.bottom = in.readInt();
    }
}
