/*
 * Holds media settings as plain fields with getters and setters: resolution strings such as
 * "320_180", integer frame rates, lists of encoder group strings, and a second set of 265V2
 * fields. The base fields have defaults, while the 265V2 resolution and frame rate fields start as
 * null. Those 265V2 frame rates are kept as strings, not ints. No setter checks its value, and
 * toString prints every field.
 */
package com.valvirex.android.model;

import android.utils.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;

public class MediaConfig {

    /**
     * Default values used until a setter replaces them.
     */
    String pvtxResolution = "320_180";
    int pvtxFrameRate = 15;
    String pvrxResolution = "640_360";
    int pvrxFrameRate = 15;
    /**
     * Null until set; the getter and setter for these fields drop the "V2" suffix from their
     * names.
     */
    String pvtxResolution265V2;
    String pvrxResolution265V2;
    String pvrxFrameRate265V2;
    String pvtxFrameRate265V2;
    /**
     * Each instance starts with its own mutable two-entry list, and the getter returns that list
     * itself, so callers that change it change this config.
     */
    ArrayList<String> pvtxEncoderGroups =  new ArrayList<>(Arrays.asList("640_360","320_180"));
    ArrayList<String> pvtxEncoderGroups265V2 = new ArrayList<>(Arrays.asList("640_360","320_180"));

    public String getPvtxResolution() {
        return pvtxResolution;
    }

    public void setPvtxResolution(String pvtxResolution) {
        this.pvtxResolution = pvtxResolution;
    }

    public int getPvtxFrameRate() {
        return pvtxFrameRate;
    }

    public void setPvtxFrameRate(int pvtxFrameRate) {
        this.pvtxFrameRate = pvtxFrameRate;
    }

    public String getPvrxResolution() {
        return pvrxResolution;
    }

    public void setPvrxResolution(String pvrxResolution) {
        this.pvrxResolution = pvrxResolution;
    }

    public int getPvrxFrameRate() {
        return pvrxFrameRate;
    }

    public void setPvrxFrameRate(int pvrxFrameRate) {
        this.pvrxFrameRate = pvrxFrameRate;
    }

    public ArrayList<String> getPvtxEncoderGroups() {
        return pvtxEncoderGroups;
    }

    /**
     * Replaces the reference; the previous list's entries are not carried over.
     */
    public void setPvtxEncoderGroups(ArrayList<String> pvtxEncoderGroups) {
        this.pvtxEncoderGroups = pvtxEncoderGroups;
    }

    public String getPvtxResolution265() {
        return pvtxResolution265V2;
    }

    public void setPvtxResolution265(String pvtxResolution265V2) {
        this.pvtxResolution265V2 = pvtxResolution265V2;
    }

    public String getPvrxResolution265() {
        return pvrxResolution265V2;
    }

    public void setPvrxResolution265(String pvrxResolution265V2) {
        this.pvrxResolution265V2 = pvrxResolution265V2;
    }

    /**
     * Returned as a string, unlike getPvrxFrameRate, so callers must parse it themselves.
     */
    public String getPvrxFrameRate265() {
        return pvrxFrameRate265V2;
    }

    public void setPvrxFrameRate265(String pvrxFrameRate265V2) {
        this.pvrxFrameRate265V2 = pvrxFrameRate265V2;
    }

    public String getPvtxFrameRate265() {
        return pvtxFrameRate265V2;
    }

    public void setPvtxFrameRate265(String pvtxFrameRate265V2) {
        this.pvtxFrameRate265V2 = pvtxFrameRate265V2;
    }

    public ArrayList<String> getPvtxEncoderGroups265V2() {
        return pvtxEncoderGroups265V2;
    }

    public void setPvtxEncoderGroups265V2(ArrayList<String> pvtxEncoderGroups265V2) {
        this.pvtxEncoderGroups265V2 = pvtxEncoderGroups265V2;
    }

    private boolean isOMAP() {
        // When the property is missing, the default equals the compared value, so the method
        // returns true.
        String hardWare = SystemProperties.getString("ro.product.board", "blaze_tablet");
        return "blaze_tablet".equalsIgnoreCase(hardWare);
    }

    @Override
    public String toString() {
        return "MediaConfig [pvtxResolution=" + pvtxResolution + ", pvtxFrameRate=" + pvtxFrameRate + ", pvrxResolution=" + pvrxResolution +
                 ", pvrxFrameRate=" + pvrxFrameRate + ", pvtxEncoderGroups=" + pvtxEncoderGroups + ", pvtxResolution265V2=" + pvtxResolution265V2 +
                 ", pvrxResolution265V2=" + pvrxResolution265V2 + ", pvtxFrameRate265V2=" + pvtxFrameRate265V2 + ", pvrxFrameRate265V2=" + pvrxFrameRate265V2 +
                 ", pvtxEncoderGroups265V2=" + pvtxEncoderGroups265V2 + "]";
    }
}
