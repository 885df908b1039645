/*
 * Holds thirteen int capability values, which cover control modes for anti-banding, focus,
 * exposure and white balance, area and face limits, lock controls, zoom, and video flags. The
 * values travel through an Android Parcel: writeToParcel writes them, and CREATOR rebuilds the
 * object through the protected Parcel constructor. The parcel order follows the field declarations
 * and must be the same on both sides. The public constructor uses a third order, so callers must
 * match its parameter list and not the field list.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraCapability implements Parcelable{

    /**
     *   antibanding_mode; //control mode of anti-banding algorithm
     */
    private int antibanding;
    /**
     * focus_mode; //control mode of auto focus algorithm
     */
    private int autoFocusMode;
    /**
     * ae_mode;  //control mode of auto exposure algorithm
     */
    private int autoExposureMode;
    /**
     * wb_mode;  //control mode of auto white balance algorithm
     */
    private int wbMode;

    /**
     * max_num_focus_areas;  //regions of interest for auto focus
     */
    private int maxFocusAreas;

    /**
     * max_num_detected_faces; //Maximum number supported by the face detection
     */
    private int maxDetectedFaces;

    /**
     * max_num_metering_areas; //regions of interest for auto exposure
     */
    private int maxMeteringAreas;

    /**
     *ae_lock; //auto exposure lock /unlock control
     */
    private int aeLock;

    /**
     *awb_lock; //awb lock/unlock control
     */
    private int awbLock;
    /**
     *af_lock; //af lock/unlock control
     */
    private int afLock;
    /**
     *  zoom; //digital zoom factor
     */
    private int zoom;

    /**
     *  video_stabilization; //video stabilization control.
     */
    private int videoStabilization;

    /**
     * video_snapshot; // snapshot while video recording
     *
     */
    private int videoSnapshot;

    /**
     * Every value stays 0 until a setter is called.
     */
    public CameraCapability(){
    }


    /**
     * The parameters do not follow the field or parcel order: the lock values come second to
     * fourth, and zoom comes last. Because all thirteen are int, a misplaced argument compiles and
     * quietly sets the wrong capability. For example, the fifth argument is autoFocusMode, while
     * autoFocusMode is the second value in the parcel.
     */
    public CameraCapability(int antibanding, int aeLock, int afLock, int awbLock, int autoFocusMode, int autoExposureMode,
                            int maxDetectedFaces, int maxFocusAreas, int maxMeteringAreas, int wbMode, int videoSnapshot,
                            int videoStabilization, int zoom){
        this.antibanding = antibanding;
        this.autoExposureMode = autoExposureMode;
        this.autoFocusMode = autoFocusMode;
        this.wbMode = wbMode;
        this.maxDetectedFaces = maxDetectedFaces;
        this.maxFocusAreas = maxFocusAreas;
        this.maxMeteringAreas = maxMeteringAreas;
        this.aeLock = aeLock;
        this.awbLock = awbLock;
        this.afLock = afLock;
        this.zoom = zoom;
        this.videoSnapshot = videoSnapshot;
        this.videoStabilization = videoStabilization;
    }
    /**
     * Values print as hexadecimal with no prefix, one per line. maxFocusAreas=10 prints as "a" and
     * zoom=16 as "10", so a value can be misread as decimal.
     */
    @Override
    public String toString() {
        return  "antibanding=" + Integer.toHexString(antibanding) +
                ",\nauto_focus_mode=" + Integer.toHexString(autoFocusMode) +
                ",\nauto_exposure_mode=" + Integer.toHexString(autoExposureMode) +
                ",\nwb_mode=" + Integer.toHexString(wbMode) +
                ",\nmax_focus_areas=" + Integer.toHexString(maxFocusAreas) +
                ",\nmax_detected_faces=" + Integer.toHexString(maxDetectedFaces) +
                ",\nmax_metering_areas=" + Integer.toHexString(maxMeteringAreas) +
                ",\nae_lock=" + Integer.toHexString(aeLock) +
                ",\nawb_lock=" + Integer.toHexString(awbLock) +
                ",\naf_lock=" + Integer.toHexString(afLock) +
                ",\nzoom=" + Integer.toHexString(zoom) +
                ",\nvideo_stabilization=" + Integer.toHexString(videoStabilization) +
                ",\nvideo_snapshot=" + Integer.toHexString(videoSnapshot);
    }

    public int getAntibanding() {
        return antibanding;
    }

    public void setAntibanding(int antibanding) {
        this.antibanding = antibanding;
    }

    public int getAutoFocusMode() {
        return autoFocusMode;
    }

    public void setAutoFocusMode(int autoFocusMode) {
        this.autoFocusMode = autoFocusMode;
    }

    public int getAutoExposureMode() {
        return autoExposureMode;
    }

    public void setAutoExposureMode(int autoExposureMode) {
        this.autoExposureMode = autoExposureMode;
    }

    public int getWbMode() {
        return wbMode;
    }

    public void setWbMode(int wbMode) {
        this.wbMode = wbMode;
    }

    public int getMaxFocusAreas() {
        return maxFocusAreas;
    }

    public void setMaxFocusAreas(int maxFocusAreas) {
        this.maxFocusAreas = maxFocusAreas;
    }

    public int getMaxDetectedFaces() {
        return maxDetectedFaces;
    }

    public void setMaxDetectedFaces(int maxDetectedFaces) {
        this.maxDetectedFaces = maxDetectedFaces;
    }

    public int getMaxMeteringAreas() {
        return maxMeteringAreas;
    }

    public void setMaxMeteringAreas(int maxMeteringAreas) {
        this.maxMeteringAreas = maxMeteringAreas;
    }

    public int getAeLock() {
        return aeLock;
    }

    public void setAeLock(int aeLock) {
        this.aeLock = aeLock;
    }

    public int getAwbLock() {
        return awbLock;
    }

    public void setAwbLock(int awbLock) {
        this.awbLock = awbLock;
    }

    public int getAfLock() {
        return afLock;
    }

    public void setAfLock(int afLock) {
        this.afLock = afLock;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getVideoStabilization() {
        return videoStabilization;
    }

    public void setVideoStabilization(int videoStabilization) {
        this.videoStabilization = videoStabilization;
    }

    public int getVideoSnapshot() {
        return videoSnapshot;
    }

    public void setVideoSnapshot(int videoSnapshot) {
        this.videoSnapshot = videoSnapshot;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // There are 13 writes in a fixed order: antibanding, autoFocusMode, autoExposureMode,
        // wbMode, maxFocusAreas, maxDetectedFaces, maxMeteringAreas, aeLock, awbLock, afLock,
        // zoom, videoStabilization, videoSnapshot. The Parcel constructor reads the same sequence.
        // Inserting, removing or reordering a write without the matching read shifts every later
        // value into the wrong field.
        dest.writeInt(antibanding);
        dest.writeInt(autoFocusMode);
        dest.writeInt(autoExposureMode);
        dest.writeInt(wbMode);
        dest.writeInt(maxFocusAreas);
        dest.writeInt(maxDetectedFaces);
        dest.writeInt(maxMeteringAreas);
        dest.writeInt(aeLock);
        dest.writeInt(awbLock);
        dest.writeInt(afLock);
        dest.writeInt(zoom);
        dest.writeInt(videoStabilization);
        dest.writeInt(videoSnapshot);
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds the object from
     * a Parcel, so it must keep that name and stay static.
     */
    public static final Creator<CameraCapability> CREATOR = new Creator<CameraCapability>() {
        @Override
        public CameraCapability createFromParcel(Parcel in) {
            return new CameraCapability(in);
        }

        @Override
        public CameraCapability[] newArray(int size) {
            return new CameraCapability[size];
        }
    };

    /**
     * These 13 reads mirror writeToParcel one for one.
     */
    protected CameraCapability(Parcel in) {
        antibanding = in.readInt();
        autoFocusMode = in.readInt();
        autoExposureMode = in.readInt();
        wbMode = in.readInt();
        maxFocusAreas = in.readInt();
        maxDetectedFaces = in.readInt();
        maxMeteringAreas = in.readInt();
        aeLock = in.readInt();
        awbLock = in.readInt();
        afLock = in.readInt();
        zoom = in.readInt();
        videoStabilization = in.readInt();
        videoSnapshot = in.readInt();
    }
}
