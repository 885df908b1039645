/*
 * Holds three capture exposure values, the f-number times ten, the ISO gain and the exposure time
 * in microseconds, and carries them through an Android Parcel as three ints. writeToParcel and the
 * protected Parcel constructor, reached through CREATOR, use the same order. No constructor takes
 * zero arguments, so every value must be supplied up front.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraExif implements Parcelable {
    /**
     * F-number of camera, fNumber_x10 = 28 means F2.8 etc.
     */
    private int fNumberX10;
    /**
     * ISO gain of camera.
     */
    private int isoSpeedRatings;
    /**
     * capture exposure time of camera, unit is microsecond.
     */
    private int exposureTimeUs;

    /**
     * A lens at F2.8 is passed as fNumberX10=28.
     */
    public CameraExif(int fNumberX10, int isoSpeedRatings, int exposureTimeUs){
        this.fNumberX10 = fNumberX10;
        this.isoSpeedRatings = isoSpeedRatings;
        this.exposureTimeUs = exposureTimeUs;
    }
    @Override
    public String toString() {
        // Prints hexadecimal with no prefix, so fNumberX10=28 shows as "1c", and an exposure of
        // 10000 microseconds shows as "2710".
        return  "fNumber_x10=" + Integer.toHexString(fNumberX10) +
                ",\niOSpeedRatings=" + Integer.toHexString(isoSpeedRatings) +
                ",\ncapExposureTime_us=" + Integer.toHexString(exposureTimeUs);
    }

    public int getFNumberX10() {
        return fNumberX10;
    }

    public void setFNumberX10(int fNumberX10) {
        this.fNumberX10 = fNumberX10;
    }

    public int getIsoSpeedRatings() {
        return isoSpeedRatings;
    }

    public void setIsoSpeedRatings(int isoSpeedRatings) {
        this.isoSpeedRatings = isoSpeedRatings;
    }

    public int getExposureTimeUs() {
        return exposureTimeUs;
    }

    public void setExposureTimeUs(int exposureTimeUs) {
        this.exposureTimeUs = exposureTimeUs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the reads in the Parcel constructor: f-number, ISO, exposure time.
        dest.writeInt(fNumberX10);
        dest.writeInt(isoSpeedRatings);
        dest.writeInt(exposureTimeUs);
    }

    public static final Parcelable.Creator<CameraExif> CREATOR = new Parcelable.Creator<CameraExif>() {
        @Override
        public CameraExif createFromParcel(Parcel in) {
            return new CameraExif(in);
        }

        @Override
        public CameraExif[] newArray(int size) {
            return new CameraExif[size];
        }
    };

    protected CameraExif(Parcel in) {
        fNumberX10 = in.readInt();
        isoSpeedRatings = in.readInt();
        exposureTimeUs = in.readInt();
    }
}
