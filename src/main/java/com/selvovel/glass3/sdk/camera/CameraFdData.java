/*
 * Holds a face count and up to four CameraFaceLoc slots, and carries them through an Android
 * Parcel. writeToParcel writes the count as an int and then each slot as a nested Parcelable. The
 * protected Parcel constructor, reached through CREATOR, reads them back in the same order.
 * Nothing ties faceNum to the number of slots that are set, so callers must keep the two
 * consistent.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraFdData implements Parcelable {
    /**
     *  face count
     */
    private int faceNum;
    /**
     * ROI of up to 4 human faces detected
     */
    private CameraFaceLoc faceLoc0;
    /**
     * Slots 1 to 3 follow slot 0 in both the parcel and the constructor.
     */
    private CameraFaceLoc faceLoc1;
    private CameraFaceLoc faceLoc2;
    private CameraFaceLoc faceLoc3;

    /**
     * Stores faceNum and each slot exactly as given; a caller reporting two faces would pass null
     * for slots 2 and 3.
     */
    public CameraFdData(int faceNum, CameraFaceLoc faceLoc0, CameraFaceLoc faceLoc1, CameraFaceLoc faceLoc2, CameraFaceLoc faceLoc3){
        this.faceNum = faceNum;
        this.faceLoc0 = faceLoc0;
        this.faceLoc1 = faceLoc1;
        this.faceLoc2 = faceLoc2;
        this.faceLoc3 = faceLoc3;
    }

    public int getFaceNum() {
        return faceNum;
    }

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    public CameraFaceLoc getFaceLoc0() {
        return faceLoc0;
    }

    public void setFaceLoc0(CameraFaceLoc faceLoc0) {
        this.faceLoc0 = faceLoc0;
    }

    public CameraFaceLoc getFaceLoc1() {
        return faceLoc1;
    }

    public void setFaceLoc1(CameraFaceLoc faceLoc1) {
        this.faceLoc1 = faceLoc1;
    }

    public CameraFaceLoc getFaceLoc2() {
        return faceLoc2;
    }

    public void setFaceLoc2(CameraFaceLoc faceLoc2) {
        this.faceLoc2 = faceLoc2;
    }

    public CameraFaceLoc getFaceLoc3() {
        return faceLoc3;
    }

    public void setFaceLoc3(CameraFaceLoc faceLoc3) {
        this.faceLoc3 = faceLoc3;
    }

    @Override
    public String toString() {
        // Concatenates each slot directly, so an unused null slot prints as "null" when faceNum
        // is below 4.
        return "CameraFdData{" +
                "face_num=" + faceNum +
                ", cameraFaceLoc0=" + faceLoc0 +
                ", cameraFaceLoc1=" + faceLoc1 +
                ", cameraFaceLoc2=" + faceLoc2 +
                ", cameraFaceLoc3=" + faceLoc3 +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeParcelable records the class name before the contents, and writes a null
        // marker for a null slot, so a null slot reads back as null.
        dest.writeInt(faceNum);
        dest.writeParcelable(faceLoc0, flags);
        dest.writeParcelable(faceLoc1, flags);
        dest.writeParcelable(faceLoc2, flags);
        dest.writeParcelable(faceLoc3, flags);
    }

    public static final Parcelable.Creator<CameraFdData> CREATOR = new Parcelable.Creator<CameraFdData>() {
        @Override
        public CameraFdData createFromParcel(Parcel in) {
            return new CameraFdData(in);
        }

        @Override
        public CameraFdData[] newArray(int size) {
            return new CameraFdData[size];
        }
    };

    protected CameraFdData(Parcel in) {
        faceNum = in.readInt();
        // The class loader is needed so readParcelable can resolve the CameraFaceLoc class name
        // that writeParcelable stored. Slots must be read in the order they were written.
        faceLoc0 = in.readParcelable(CameraFaceLoc.class.getClassLoader());
        faceLoc1 = in.readParcelable(CameraFaceLoc.class.getClassLoader());
        faceLoc2 = in.readParcelable(CameraFaceLoc.class.getClassLoader());
        faceLoc3 = in.readParcelable(CameraFaceLoc.class.getClassLoader());
    }
}
